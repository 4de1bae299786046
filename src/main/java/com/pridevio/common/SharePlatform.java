/*
 * Describes a share target as a display name, a drawable icon and a view id resource, which the
 * ShareItem overrides return unchanged. Four shared instances are built at class load; they are
 * public static but not final, so any code can reassign them.
 */
package com.pridevio.common;

import com.pridevio.cuotiben.R;

public class SharePlatform extends ShareItem {
	public static SharePlatform QQ = new SharePlatform("QQ",
			R.drawable.logo_qq, R.id.SHARE_ITEM_ID_QQ_FRIEND);
	public static SharePlatform QZONE = new SharePlatform("QQ空间",
			R.drawable.logo_qzone, R.id.SHARE_ITEM_ID_QQ_ZONE);
	public static SharePlatform WECHAT = new SharePlatform("微信",
			R.drawable.logo_wechat, R.id.SHARE_ITEM_ID_WX_FRIEND);
	public static SharePlatform WECHAT_MOMENTS = new SharePlatform("朋友圈",
			R.drawable.logo_wechatmoments, R.id.SHARE_ITEM_ID_WX_ZONE);

	private String name;
	private int iconRes;
	private int idRes;

	public SharePlatform(String name, int iconRes, int idRes) {
		this.name = name;
		this.iconRes = iconRes;
		this.idRes = idRes;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getIconRes() {
		return iconRes;
	}

	@Override
	public int getIdRes() {
		return idRes;
	}
}

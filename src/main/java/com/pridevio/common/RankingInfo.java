/*
 * Plain data holder for one leaderboard entry, whose public fields callers set directly; toString
 * prints every field in declaration order.
 */
package com.pridevio.common;

/**
 * 排行榜实体类
 *
 */
public class RankingInfo {

	public int stuId;		// 学生ID
	public long sumTime;	// 学习时间
	public String stuHeaderUrl;	//头像地址
	public String stuName;		//名字
    public int rank;    //排名

	@Override
	public String toString() {
		return "RankingInfo [stuId=" + stuId + ", sumTime=" + sumTime
				+ ", stuHeaderUrl=" + stuHeaderUrl + ", stuName=" + stuName
                + ", rank=" + rank + "]";
	}

}

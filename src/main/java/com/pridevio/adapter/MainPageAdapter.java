/*
 * Drives a RecyclerView home page as a flat list of (type code, payload) pairs, where each code
 * chooses both the holder that is created and how it is bound. addItem expands a topic list (code
 * 11) or a course list (code 8) into one row per entry, or into a single null row when the list is
 * empty; any other code becomes one row. The first rank row creates a RankHolder, and every later
 * rank row reuses that same holder. The pause, resume, release and loading methods forward to it
 * once it exists. setUser, setShowTopics and setShowTodayCourse only set fields that bindHolder
 * reads, so they take effect on the next bind.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.myapplication.adapter.CourseListData;
import com.myapplication.adapter.TopicAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.MainPageRefreshable;
import com.pridevio.view.holder.AnalyseReportHolder;
import com.pridevio.view.holder.BannerHolder;
import com.pridevio.view.holder.BaseHolder;
import com.pridevio.view.holder.BlogHolder;
import com.pridevio.view.holder.LatestPublicClassHolder;
import com.pridevio.view.holder.RankHolder;
import com.pridevio.view.holder.SubjectHolder;
import com.pridevio.view.holder.TodayMicroCourseHolder;
import com.pridevio.view.holder.TodayTopicHolder;
import com.pridevio.view.holder.TodayTopicsHolder;
import com.pridevio.view.holder.VideoHolder;

import java.util.ArrayList;
import java.util.List;

public class MainPageAdapter extends RecyclerView.Adapter implements MainPageRefreshable{

	private Context context;
	/**
	 * Rows in display order: first is both the section code and the view type, and second is the
	 * payload, which may be null.
	 */
	private ArrayList<Pair<Integer, Object>> items;
	private boolean showTopics;
	private boolean showTodayCourse;
	private List<MicroCourseInfo> courses;
	private RankHolder rankHolder;
	/**
	 * When set, the next rank-row bind skips binding once and clears the flag, so the rank view
	 * keeps what it already shows.
	 */
	private boolean skipNextRank = false;
	private UserInfo user;
	
	public MainPageAdapter(Context context){
		this.context = context;
		
		if(items!=null&&items.size()>0)
			items.clear();
		
		items = new ArrayList<>();
	}
	
	public void setUser(UserInfo user){
	    this.user = user;
	}
	
	public void clearItems(){
		if(items!=null&&items.size()>0)
			items.clear();
	}
	
	/**
	 * Needs at least three rows, since it reads items 0 to 2. The rows are copied out before
	 * clearItems runs, because clearing first would lose them. The RecyclerView is not notified.
	 */
	public void trimToThree(){
		ArrayList<Pair<Integer, Object>> tmp = new ArrayList<>();
		if(items!=null){
			for(int i=0;i<3;i++){
				tmp.add(items.get(i));
			}
		}
		
		clearItems();
		items.addAll(tmp);
	}
	
	/**
	 * Calls notifyItemChanged for each row whose code matches, so only those rows are bound again.
	 */
	public void updateItemsOfType(Integer type){
		for(int i=0;i<items.size();i++){
			if(items.get(i).first == type){
				notifyItemChanged(i);
			}
		}
	}

	/**
	 * Code 11 expects a TopicAdapter and code 8 expects a CourseListData; any other object passed
	 * with those codes fails the cast. Rows are only appended, with no notify.
	 */
	public void addItem(Integer type, Object object){
		if(type == 11){
			List<CreateTopicInfo> data = ((TopicAdapter)object).topics;
			if(data.size()>0){
				for(int i=0;i<data.size();i++){
					items.add(new Pair<Integer, Object>(11, data.get(i)));
				}
			}else{
				// An empty list still adds one row with a null payload, so the section keeps a
				// position and its holder must accept null.
				items.add(new Pair<Integer, Object>(type, null));
			}
		}else if(type == 8){
			List<MicroCourseInfo> data = ((CourseListData)object).courses;
			// Kept so bindHolder can hand the whole course list to every video row, not just that
			// row's own course.
			courses = data;
			if(data.size()>0){
				for(int i=0;i<data.size();i++){
					items.add(new Pair<Integer, Object>(8, data.get(i)));
				}
			}else{
				items.add(new Pair<Integer, Object>(type, null));
			}
		}else{
			items.add(new Pair<Integer, Object>(type, object));
		}
	}
	
	public void setShowTopics(boolean show){
		this.showTopics = show;
	}

	public void setShowTodayCourse(boolean show){
		this.showTodayCourse = show;
	}
	

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	// The section type code is the view type, so a reused holder always suits its item.
	@Override
	public int getItemViewType(int position) {
		return items.get(position).first;
	}	

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public void bindHolder(BaseHolder holder, int position) {
		// Positions at or past the end are ignored rather than throwing.
		if(position <items.size()){
            switch (items.get(position).first) {
            case 1:{
                holder.bindData(items.get(position).second);
            }break;
            case 2:{
            		holder.bindData(items.get(position).second);
	            	((SubjectHolder)holder).setUser(user);
            }break;
            case 3:{
	            	((AnalyseReportHolder)holder).setUser(user);
            		holder.bindData(items.get(position).second);
            }break;
            case 4:{
            	 // A skipped bind leaves the holder's data and user as they were.
            	 if (skipNextRank) {
                 	skipNextRank = false;
                 }else{
                 	holder.bindData(items.get(position).second);
 	            	((RankHolder)holder).setUser(user);
                 }
            }break;
            // Blog rows only get the user; their payload is never bound.
            case 5:{
	            	((BlogHolder)holder).setUser(user);
            }break;
            case 11:{
				final List<CreateTopicInfo> data = new ArrayList<>();
				int topicSize = 0;
				int currentIndex = 0;
				// Collects every topic row in order and finds where the bound one falls among them
				// by reference. Example: topics at rows 4, 5 and 6 with row 5 bound give three
				// topics and currentIndex 2. An empty topic section gives data [null] and
				// currentIndex 1.
				for(int i=0;i<items.size();i++){
					Pair<Integer, Object> item = items.get(i);
					if(11 == item.first){
						data.add((CreateTopicInfo) item.second);
						topicSize += 1;
						// 1-based index of the bound topic
						if(item.second == items.get(position).second){
							currentIndex = topicSize;
						}
					}
				}
    			((TodayTopicHolder)holder).setTopics(data);
    			((TodayTopicHolder)holder).setCurrentIndex(currentIndex);
    			holder.bindData(items.get(position).second);
            }break;
            case 8:{
	            	((VideoHolder)holder).bindData(items.get(position).second);
	            	((VideoHolder)holder).setCourses(courses);
            }break;
            // Header rows 9 and 6 only switch their content on or off from the flags; codes 7 and
            // 10 have no case and are left unbound.
            case 9:{
				if(showTopics){
					((TodayTopicsHolder)holder).setShowContent(true);
				}else{
					((TodayTopicsHolder)holder).setShowContent(false);
				}
            }break;
            case 6:{
				if(showTodayCourse){
					((TodayMicroCourseHolder)holder).setShowContent(true);
				}else{
					((TodayMicroCourseHolder)holder).setShowContent(false);
				}
            }break;
            case 12: {
				// Set before the bind, which shows the block only when logged in.
				((LatestPublicClassHolder)holder).setLoggedIn(user != null);
				holder.bindData(items.get(position).second);
			}break;
            }
		}
	}
    
    /**
     * Views are inflated with a null parent. Any code without a case gets a subject holder.
     */
    public BaseHolder createHolder(ViewGroup parent, int type){
        BaseHolder holder = null;
        switch (type) {
        case 1:{
            holder = new BannerHolder(View.inflate(context,R.layout.main_page_banner_view, null),context);
        }break;
        case 2:{
        	holder = new SubjectHolder(View.inflate(context,R.layout.main_page_subject_view, null),context);
        }break;
        case 3:{
        	holder = new AnalyseReportHolder(View.inflate(context,R.layout.main_pager_analyse_report_layout, null),context);
        }break;
        case 4:{
        	// Only one rank holder is ever built; every later request for code 4 returns that same
        	// instance, which the rank control methods act on.
        	if(rankHolder == null){
                holder = new RankHolder(View.inflate(context,R.layout.main_page_rank_view, null),context);
                rankHolder = (RankHolder) holder;
        	}else{
        		holder = rankHolder;
        	}
        }break;
        case 5:{
        	holder = new BlogHolder(View.inflate(context,R.layout.main_page_blog_view, null),context); 
        }break;
        case 11:{
			holder = new TodayTopicHolder(View.inflate(context,R.layout.main_page_today_topic_view, null),context); 
        }break;
        case 8:{
            holder = new VideoHolder(View.inflate(context,R.layout.item_main_page_video_view_layout, null),context);
        }break;
        case 9:{
			holder = new TodayTopicsHolder(View.inflate(context,R.layout.main_page_today_topics_header, null),context); 
        }break;
        case 10:{
			holder = new BaseHolder(View.inflate(context,R.layout.main_page_today_topics_no_data, null),context); 
        }break;
        case 6:{
			holder = new TodayMicroCourseHolder(View.inflate(context,R.layout.main_page_today_micro_course_header, null),context); 
        }break;
        case 7:{
			View noDataView = View.inflate(context,R.layout.main_page_today_micro_course_no_data, null);
			holder = new BaseHolder(noDataView,context);
        }break;
		case 12: {
			holder = new LatestPublicClassHolder(View.inflate(context,R.layout.main_page_latest_public_class, null),context);
		}break;
        default: 
            holder = new SubjectHolder(View.inflate(context,R.layout.main_page_subject_view, null),context);
            break;
        }
        return holder;
    }
    
    public void pauseRank(){
    	if(rankHolder!=null)
    		rankHolder.pause();
    }
    
    public void resumeRank(){
    	if(rankHolder!=null)
    		rankHolder.resume();
    }
    
    public void setSkipNextRank(boolean skipNextRank) {
		this.skipNextRank = skipNextRank;
	}
    
    public boolean isRankLoading(){
    	// Returns false until a rank row has been created.
    	return rankHolder!=null?rankHolder.isLoading():false;
    }
    
    public void releaseRank(){
    	if(rankHolder!=null)
    		rankHolder.release();
    }

}

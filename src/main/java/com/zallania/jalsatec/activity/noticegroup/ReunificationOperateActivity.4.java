package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.dialog.ReunificationInfoDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen with four tabs, each a swipe-menu list of TreeNode rows. Lists 1 to 4 show pendingNodes,
 * ongoingNodes, releasedNodes and missNodes, and adapters 1 to 4 serve them in the same order.
 */
@SuppressLint("NewApi")
public class ReunificationOperateActivity extends BaseTabActivity implements View.OnClickListener,SpellCheckerSession.SpellCheckerSessionListener {
	TabHost tabHost;
	/**
	 * Static, so every instance of this screen shares the same data, and it outlives any single
	 * activity. Most listeners below do nothing unless it is non-empty.
	 */
	public static List<MessageEntity> revReunificationData = new ArrayList<MessageEntity>();
	ReunificationOperateAdapter4 adapter1;
	ReunificationOperateAdapter4 adapter2;
	ReunificationOperateAdapter4 adapter3;
	ReunificationOperateAdapter4 adapter4;
	SwipeMenuListView lv_reunification1;
	SwipeMenuListView lv_reunification2;
	SwipeMenuListView lv_reunification3;
	SwipeMenuListView lv_reunification4;
	 ImageView backImageView;
	 ImageView backImageView2;
	 ImageView backImageView3;
	 ImageView backImageView4;
	int mCurSelectTabIndex;
	ImageView scan_icon;
	TextView tv_close2;
	TextView tv_close3;
	TextView tv_close4;
	TextView tv_close_reunification;
	 /**
	  * Each list is a flattened tree: a directory row is followed by its child rows while it is
	  * expanded. Click positions index these lists directly, so row order must match what the
	  * adapter shows.
	  */
	 List<TreeNode> releasedNodes = new ArrayList<TreeNode>();
	 List<TreeNode> ongoingNodes = new ArrayList<TreeNode>();
	 List<TreeNode> pendingNodes = new ArrayList<TreeNode>();
	 List<TreeNode> missNodes = new ArrayList<TreeNode>();
	int reunificationType = 0;
	/**
	 * Shared by all four lists, so it holds the first visible row of whichever list scrolled last.
	 */
	int selectPostion = 0;

	/**
	 * Call only after the four lists, adapters, close buttons, back images, scan_icon and tabHost
	 * are assigned. Every registration dereferences them without a null check. imageList must hold
	 * at least four ImageViews in tab order before the first tab change.
	 */
	public void initListener() {
    	
    	// The adapter's touch flag is true during DOWN and MOVE and false after UP or OUTSIDE.
    	// Other actions, such as CANCEL, leave the previous value. The body below only runs once
    	// the finger is up.
    	lv_reunification1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter1.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter1.setOnTouch(true);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					adapter1.setOnTouch(false);
				}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					adapter1.setOnTouch(false);
				}
				isOnTouch = adapter1.isOnTouch();
				// With no reunification data the event is never consumed, so the list handles
				// swipes and clicks as usual.
				if((revReunificationData.size() > 0)){
					
					// Consumes the event only when no swipe menu is open and the event does not
					// land on an open item. Otherwise returning false lets the list open or close
					// its menu itself.
					if(!lv_reunification1.isOpen()){
						if(!lv_reunification1.isOpen(event)){
							if(!isOnTouch){
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								
								// Starts a refresh thread only if none is running, so repeated
								// taps never stack threads. isNeedSleep is cleared whether or not
								// a new thread was started.
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								// isOnTouch is false here, so this leaves the adapter's flag
								// cleared.
								adapter1.setOnTouch(isOnTouch);
								// Returning true consumes the event, so the list does not also
								// handle this release.
								return true;
							}
						}
					}
					
				}
				
				return false;
			}
		});
    	// Same handling as list 1, applied to list 2 and adapter2.
    	lv_reunification2.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter2.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter2.setOnTouch(true);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					adapter2.setOnTouch(false);
				}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					adapter2.setOnTouch(false);
				}
    			isOnTouch = adapter2.isOnTouch();
    			if((revReunificationData.size() > 0)){
					
					if(!lv_reunification2.isOpen()){
						if(!lv_reunification2.isOpen(event)){
							
							if(!isOnTouch){
								
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								adapter2.setOnTouch(isOnTouch);
								return true;
							}
						}
					}
					
				}

				return false;
			}
		});
    	// Same handling as list 1, applied to list 3 and adapter3.
    	lv_reunification3.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter3.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter3.setOnTouch(true);

    			}else if(event.getAction() == MotionEvent.ACTION_UP){
    				adapter3.setOnTouch(false);
    			}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
    				adapter3.setOnTouch(false);
    			}
    			isOnTouch = adapter3.isOnTouch();
    			if((revReunificationData.size() > 0)){
					
					if(!lv_reunification3.isOpen()){
						if(!lv_reunification3.isOpen(event)){
							
							if(!isOnTouch){
								
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								adapter3.setOnTouch(isOnTouch);
								return true;
							}
						}
					}
					
				}

				return false;
			}
		});
    	// Same handling as list 1, applied to list 4 and adapter4.
    	lv_reunification4.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter4.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter4.setOnTouch(true);
					Log.i("lujingang", "setOnTouchListener11 ACTION_MOVE");

    			}else if(event.getAction() == MotionEvent.ACTION_UP){
    				adapter4.setOnTouch(false);
    			}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
    				adapter4.setOnTouch(false);
    			}
    			isOnTouch = adapter4.isOnTouch();
    			
    			if((revReunificationData.size() > 0)){
					if(!lv_reunification4.isOpen()){
						if(!lv_reunification4.isOpen(event)){
							
							if(!isOnTouch){
								
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								adapter4.setOnTouch(isOnTouch);
								return true;
							}
						}
					}
					
				}
					

				return false;
			}
		});

    	tv_close2.setOnClickListener(this);
    	tv_close3.setOnClickListener(this);
    	tv_close4.setOnClickListener(this);
    	tv_close_reunification.setOnClickListener(this);
    	scan_icon.setOnClickListener(this);



		 backImageView.setOnClickListener(this);
		 backImageView2.setOnClickListener(this);
		 backImageView3.setOnClickListener(this);
		 backImageView4.setOnClickListener(this);
    	
    	

		lv_reunification1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each list reports its own first visible row into the single shared
				// selectPostion.
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});

		lv_reunification2.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});

		lv_reunification3.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});
		
		lv_reunification4.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});
    	
    	
    	// Long press on a pending row opens an info dialog with only an OK button. Directory rows
    	// and null entries get no dialog.
    	lv_reunification1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Not wrapped in try, so a position outside pendingNodes throws here.
				final TreeNode node = pendingNodes.get(position);

				// Expects an entry under Constants.shortNum. If the map has none, get returns null
				// and the call throws.
				int type = ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					
					String sTemp = node.getTitle();
					// For reunification types 3 and 4 the title shows the grade in brackets, e.g.
					// "Name(5)".
					if(type==3 || type==4){
						sTemp = node.getTitle() + "("+ node.getGrade() + ")"; 
					}
					
					baseDialog.setTitle(sTemp);
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					// The second argument matches the list number: 1 pending, 2 ongoing, 3
					// released, 4 missing. Only the released list passes true as the first
					// argument.
					ReunificationInfoDialog dialog = baseDialog.create(false,1);
					dialog.show();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
    	
    	// Same dialog as list 1 for ongoingNodes, without the grade suffix.
    	lv_reunification2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TreeNode node = ongoingNodes.get(position);

				ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					baseDialog.setTitle(node.getTitle());
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					ReunificationInfoDialog dialog = baseDialog.create(false, 2);
					dialog.show();
				}
				return false;
			}
		});
    	
    	// Same dialog for releasedNodes. This is the only one created with true.
    	lv_reunification3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TreeNode node = releasedNodes.get(position);

				ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					baseDialog.setTitle(node.getTitle());
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					ReunificationInfoDialog dialog = baseDialog.create(true, 3);
					dialog.show();
				}
				return false;
			}
		});
    	
    	// Same dialog for missNodes.
    	lv_reunification4.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TreeNode node = missNodes.get(position);

				ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					baseDialog.setTitle(node.getTitle());
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					ReunificationInfoDialog dialog = baseDialog.create(false, 4);
					dialog.show();
				}
				return false;
			}
		});
    	
    	// Each click first resets swipe state on all four lists, then expands or collapses a
    	// directory row. The two steps sit in separate try blocks, so a failure in the first still
    	// lets the toggle run.
    	lv_reunification1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					// Closes every list's swipe menu, refreshes every adapter and clears every
					// touch flag, so no tab keeps a stale open menu.
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				// Any exception in the toggle, including a position outside pendingNodes, is
				// swallowed, and the click then changes nothing.
				try{
					if(pendingNodes.get(position).getIsDirectory()){
						
					if(pendingNodes.get(position).isExpanded()){
						pendingNodes.get(position).setExpanded(false);
						// Removes only the node's direct children. Rows deeper down stay in the
						// list.
						pendingNodes.removeAll(pendingNodes.get(position).getChildNodes());
					}else {
						pendingNodes.get(position).setExpanded(true);
						// For the last row, addAll at position+1 equals size and appends the
						// children. Example: size 5, position 4, children go to index 5 onwards.
						if(position < (pendingNodes.size()-1)){
							// Children are only inserted when the next row is at the same level or
							// deeper. When the next row is shallower, the node is marked expanded
							// but no rows are added.
							if(pendingNodes.get(position+1).getLevel()>=pendingNodes.get(position).getLevel()){
								// The old copies of the children are removed before inserting, so
								// re-expanding never duplicates them. This keeps position valid as
								// long as the children only sit after the node. Example: node at 2
								// with children A and B gives A at 3 and B at 4.
								pendingNodes.removeAll(pendingNodes.get(position).getChildNodes());
								pendingNodes.addAll(position+1, pendingNodes.get(position).getChildNodes());
							}
						}else if(position == (pendingNodes.size()-1)){
							pendingNodes.removeAll(pendingNodes.get(position).getChildNodes());
							pendingNodes.addAll(position+1, pendingNodes.get(position).getChildNodes());
						}
					}

					if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					// The list only redraws after notifyDataSetChanged, so this must follow the
					// list edits.
					adapter1.notifyDataSetChanged();
					}
				}catch (Exception e) {
					
				}
			}
		});
    	
    	// Same reset and toggle as list 1, applied to ongoingNodes and adapter2.
    	lv_reunification2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				try{
						if(ongoingNodes.get(position).getIsDirectory()){
						if(ongoingNodes.get(position).isExpanded()){
							ongoingNodes.get(position).setExpanded(false);
							ongoingNodes.removeAll(ongoingNodes.get(position).getChildNodes());
						}else {
							ongoingNodes.get(position).setExpanded(true);
							if(position < (ongoingNodes.size()-1)){
								if(ongoingNodes.get(position+1).getLevel()>=ongoingNodes.get(position).getLevel()){
									ongoingNodes.removeAll(ongoingNodes.get(position).getChildNodes());
									ongoingNodes.addAll(position+1, ongoingNodes.get(position).getChildNodes());
								}
							}else if(position == (ongoingNodes.size()-1)){
								ongoingNodes.removeAll(ongoingNodes.get(position).getChildNodes());
								ongoingNodes.addAll(position+1, ongoingNodes.get(position).getChildNodes());
							}
						}

						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
						adapter2.notifyDataSetChanged();
					}
				}catch (Exception e) {
					
				}
			}
		});
    	
    	// Same reset and toggle as list 1, applied to releasedNodes and adapter3. Here the adapter
    	// is refreshed before the refresh thread is started.
    	lv_reunification3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				try{
				if(releasedNodes.get(position).getIsDirectory()){
					
					if(releasedNodes.get(position).isExpanded()){
						releasedNodes.get(position).setExpanded(false);
						releasedNodes.removeAll(releasedNodes.get(position).getChildNodes());
					}else {
						releasedNodes.get(position).setExpanded(true);
						if(position < (releasedNodes.size()-1)){
							if(releasedNodes.get(position+1).getLevel()>=releasedNodes.get(position).getLevel()){
								releasedNodes.removeAll(releasedNodes.get(position).getChildNodes());
								releasedNodes.addAll(position+1, releasedNodes.get(position).getChildNodes());
							}
						}else if(position == (releasedNodes.size()-1)){
							releasedNodes.removeAll(releasedNodes.get(position).getChildNodes());
							releasedNodes.addAll(position+1, releasedNodes.get(position).getChildNodes());
						}
					}
					adapter3.notifyDataSetChanged();

					if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					}

				}catch (Exception e) {
				}
			}
		});
    	
    	// Same reset and toggle as list 1, applied to missNodes and adapter4.
    	lv_reunification4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				
				try{
					if(missNodes.get(position).getIsDirectory()){
						
					if(missNodes.get(position).isExpanded()){
						missNodes.get(position).setExpanded(false);
						missNodes.removeAll(missNodes.get(position).getChildNodes());
					}else {
						missNodes.get(position).setExpanded(true);
						if(position < (missNodes.size()-1)){
							if(missNodes.get(position+1).getLevel()>=missNodes.get(position).getLevel()){
								missNodes.removeAll(missNodes.get(position).getChildNodes());
								missNodes.addAll(position+1, missNodes.get(position).getChildNodes());
							}
						}else if(position == (missNodes.size()-1)){
							missNodes.removeAll(missNodes.get(position).getChildNodes());
							missNodes.addAll(position+1, missNodes.get(position).getChildNodes());
						}
					}
					adapter4.notifyDataSetChanged();
					if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					}
				}catch (Exception e) {
				}
			}
		});
    	
    	// Switching tabs closes all swipe menus and clears the touch flags first, so a menu left
    	// open on the previous tab does not persist.
    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
    		@Override
    		public void onTabChanged(String tabId) {
    			
    			if(adapter1!=null){
					adapter1.notifyDataSetChanged();
					adapter1.setOnTouch(false);
				}
				
				if(adapter2!=null){
					adapter2.notifyDataSetChanged();
					adapter2.setOnTouch(false);
				}
				
				if(adapter3!=null){
					adapter3.notifyDataSetChanged();
					adapter3.setOnTouch(false);
				}
				
				if(adapter4!=null){
					adapter4.notifyDataSetChanged();
					adapter4.setOnTouch(false);
				}
				
				if (lv_reunification1 != null) {
					lv_reunification1.close();
				}
				if (lv_reunification2 != null) {
					lv_reunification2.close();
				}
				if (lv_reunification3 != null) {
					lv_reunification3.close();
				}
				if (lv_reunification4 != null) {
					lv_reunification4.close();
				}
				if((revReunificationData.size() > 0)){
    				if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
    			}
				
				
    			// Tab ids "one" to "four" map to indexes 0 to 3, compared ignoring case. Any other
    			// id keeps the previous index.
    			if(tabId.equalsIgnoreCase("one")){
    				mCurSelectTabIndex = 0;
    			}else if(tabId.equalsIgnoreCase("two")){
    				mCurSelectTabIndex = 1;
    			}else if(tabId.equalsIgnoreCase("three")){
    				mCurSelectTabIndex = 2;
    			}else if(tabId.equalsIgnoreCase("four")){
    				mCurSelectTabIndex = 3;
    			}
    			// Each tab is wrapped in its own try, so a tab without R.id.tab_tv does not stop
    			// the rest from being styled.
    			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					try {
						if (i == mCurSelectTabIndex) {
							TextView tv = (TextView) tabHost.getTabWidget()
									.getChildAt(mCurSelectTabIndex)
									.findViewById(R.id.tab_tv);
							Log.i("lujingang",
									"tv==null" + (tv == null));
							tv.setTextColor(Color.argb(255, 90, 102, 122));
						} else {
							TextView tv = (TextView) tabHost.getTabWidget()
									.getChildAt(i).findViewById(R.id.tab_tv);
							tv.setTextColor(Color.argb(255, 90, 102, 122));
						}
					} catch (Exception e) {
						
					}
				}
    			
    			// Swaps each of the four tab icons to its pressed or normal drawable. imageList
    			// indexes 0 to 3 must line up with tabs "one" to "four".
    			if(mCurSelectTabIndex == 0){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_pressed));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_normal));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_normal));
				}else if(mCurSelectTabIndex == 1){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_normal));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd_pressed));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_normal));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_normal));
				}else if(mCurSelectTabIndex == 2){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_normal));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_pressed));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_normal));
				}else if(mCurSelectTabIndex == 3){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_normal));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_normal));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_pressed));
				}
    			
    			updateCount(false);
			}
		});
    }
	
	/**
	 * Filled outside initListener. The tab listener reads indexes 0 to 3 and throws if fewer than
	 * four images are present.
	 */
	public List<ImageView> imageList = new ArrayList<ImageView>();

}

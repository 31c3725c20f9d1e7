package org.telnelin.bipolarmoodtracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.telnelin.bipolarmoodtracking.entity.GroupEntity;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/** Store 'static' context for later use **/
	private Context 					mContext;		
	/**
	 * One entry per group, indexed by group position: 1 while expanded, 0 while collapsed. It is
	 * sized once in the constructor, so a position beyond the initial group count would overflow
	 * it.
	 */
	private int[] groupStatus;	
	private ExpandableListView 			mExpandableListView;
	
	/** Custom adapter implementation requires sufficient amount of data to populate **/
	private List<GroupEntity> 			mGroupCollection;
	private String 						sTitle="";
	
	/** I made all previous data stores available at the Adapter level **/
	public ExpandableListAdapter(Context context, ExpandableListView expandableListView, List<GroupEntity> groupCollection) {
		mContext 			= context;
		mGroupCollection 	= groupCollection;
		mExpandableListView	= expandableListView; 
		groupStatus 		= new int[groupCollection.size()];
		
		/** Set some basic functionality **/
		setListEvent();
	}

	private void setListEvent() {
		// These setters replace any expand or collapse listener set earlier on the same view.
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				/** Expand groupPosition **/
				groupStatus[groupPosition] = 1;
			}
		});
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				/** Collapse groupPosition **/
				groupStatus[groupPosition] = 0;
			}
		});
	}	
	
	
	//Used for getting title
	public String GetTitleText(){
		return sTitle;
	}
	
	/** Each Entry of BaseExpandableListAdapter has a Child Item associated to it **/
	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Returns the raw child Name, including its "tag^" prefix.
		return mGroupCollection.get(groupPosition).GroupItemCollection.get(childPosition).Name;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parentView) {
						
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView 			= inflater.inflate(R.layout.list_group_item, null);
			
			ChildHolder holder		= new ChildHolder();
			holder.img			= (ImageView) convertView.findViewById(R.id.tag_img_cal);
			holder.title			= (TextView) convertView.findViewById(R.id.item_title);
			
			convertView.setTag(holder);
		}

		// The row is bound on every call, so a recycled child view shows the right child.
		ChildHolder holder = (ChildHolder) convertView.getTag();
		String sText			= mGroupCollection.get(groupPosition).GroupItemCollection.get(childPosition).Name;
		
		// At most two parts, so an empty text or a '^' within it still gives the text
		String[] sTextSplit=sText.split("\\u005E", 2);
		sText=sTextSplit[1];

		// Tags 0 to 3 select the info, happy, irritated and sad icons. Any other tag leaves the
		// row's image as it is.
		if (sTextSplit[0].equals("0"))
		{
			holder.img.setImageResource(R.drawable.info);				
		}
		if (sTextSplit[0].equals("1"))
		{
			holder.img.setImageResource(R.drawable.smiley_happy);				
		}			
		if (sTextSplit[0].equals("2"))
		{
			holder.img.setImageResource(R.drawable.smiley_irritated);				
		}
		if (sTextSplit[0].equals("3"))
		{
			holder.img.setImageResource(R.drawable.smiley_sad);				
		}			
	
		holder.title.setText(sText);	
		
		// Holds the text of the most recently bound child, which GetTitleText returns.
		sTitle=sText;//Get value for title
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupCollection.get(groupPosition).GroupItemCollection.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupCollection.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupCollection.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A group's id is its position.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {
		
		/**
		 * isExpanded is what you could use to add an affect when first loading the group. 
		 */
		if (convertView == null) {
			LayoutInflater inflater	= LayoutInflater.from(mContext);
			convertView 			= inflater.inflate(R.layout.list_group, null);

			GroupHolder holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.group_title);

			convertView.setTag(holder);

		}

		GroupHolder holder = (GroupHolder) convertView.getTag();
		// The name is bound on every call, so a recycled group view shows the right group.
		holder.title.setText(mGroupCollection.get(groupPosition).Name);	

		return convertView;
	
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * GroupHolder
	 * 
	 * The individual "holder" for each group item. At the moment Im not doing anything fancy under the 
	 * hood but anything what is needed can go here and the object will be instantiated with the 
	 * ChildView/GroupView on load.
	 * 
	 */
	class GroupHolder {
		TextView 		title;
		ImageView		img;
	}

	/**
	 * ChildHolder
	 * 
	 * The individual "holder" for each child item. At the moment Im not doing anything fancy under the 
	 * hood but anything what is needed can go here and the object will be instantiated with the 
	 * ChildView/GroupView on load.
	 * 
	 */
	class ChildHolder {	
		TextView 		title;
		ImageView		img;
	}
	
}

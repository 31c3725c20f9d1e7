/*
 * Holds one list group: a Name shown as its header and child items kept in insertion order, each
 * wrapping the single Name string that addItem sets.
 */
package org.telnelin.bipolarmoodtracking.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the entries list: its Name and its child items, each a "tag^text" Name.
 */
public class GroupEntity {
	public String Name;
	public List<GroupItemEntity> GroupItemCollection = new ArrayList<GroupItemEntity>();

	public GroupEntity(String name) {
		Name = name;
	}

	public void addItem(String name) {
		GroupItemEntity item = new GroupItemEntity();
		item.Name = name;
		GroupItemCollection.add(item);
	}

	public static class GroupItemEntity {
		public String Name;
	}
}

/*
 * Checks that ExpandableListAdapter binds group titles and child rows correctly, including when a
 * view from another position is passed back for reuse.
 */
package org.telnelin.bipolarmoodtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telnelin.bipolarmoodtracking.entity.GroupEntity;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListAdapterTest {

	/**
	 * The icon is identified by the resource id its drawable was created from.
	 */
	private static void assertChildRow(View row, String text, int icon) {
		assertEquals(text, ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		ImageView img = (ImageView) row.findViewById(R.id.tag_img_cal);
		assertEquals(icon, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowsShowNamesTextsAndIconsAlsoWhenRecycled() {
		List<GroupEntity> groups = new ArrayList<GroupEntity>();
		groups.add(new GroupEntity("2026-12-01 20:00:00"));
		groups.get(0).addItem("0^7.5");
		groups.get(0).addItem("1^");
		groups.add(new GroupEntity("2026-12-02 20:00:00"));
		groups.get(1).addItem("2^work^late");
		groups.get(1).addItem("3^rain");
		ExpandableListView list = new ExpandableListView(RuntimeEnvironment.getApplication());
		ExpandableListAdapter adapter = new ExpandableListAdapter(RuntimeEnvironment.getApplication(), list, groups);

		View group = adapter.getGroupView(0, false, null, list);
		// Passing the first group's view back must return that same view, now titled with the
		// second group's name.
		assertSame(group, adapter.getGroupView(1, false, group, list));
		assertEquals("2026-12-02 20:00:00", ((TextView) group.findViewById(R.id.group_title)).getText().toString());

		View row = adapter.getChildView(0, 0, false, null, list);
		// The digit before the first ^ chooses the icon: 0 info, 1 happy, 2 irritated, 3 sad. Only
		// that first ^ is cut off, so work^late keeps its inner one.
		assertChildRow(row, "7.5", R.drawable.info);
		assertChildRow(adapter.getChildView(0, 1, false, row, list), "", R.drawable.smiley_happy);
		assertChildRow(adapter.getChildView(1, 0, false, row, list), "work^late", R.drawable.smiley_irritated);
		assertChildRow(adapter.getChildView(1, 1, true, row, list), "rain", R.drawable.smiley_sad);
		// GetTitleText returns the text of the child bound last.
		assertEquals("rain", adapter.GetTitleText());
	}
}

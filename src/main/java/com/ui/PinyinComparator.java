package com.ui;

import com.entity.Content;

import java.util.Comparator;

/**
 * 按拼音首字母排序，非字母的排在最后（#）
 */
public class PinyinComparator implements Comparator<Content> {

	public int compare(Content o1, Content o2) {
		String l1 = SideBar.sectionOf(o1.getLetter());
		String l2 = SideBar.sectionOf(o2.getLetter());
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			} else if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getName()).compareToIgnoreCase(parser.getSelling(o2.getName()));
	}
}

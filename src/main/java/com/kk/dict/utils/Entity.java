/*
 * Plain data holders with public fields that carry catalog, book and list-row data between
 * loaders, adapters and the book table. BookTree keeps two parallel lists. GroupTable holds books
 * both per group and in one flat list, so its clear and removeBook methods update those lists
 * together. BookListItemInfo is a Parcelable, so it can be written into a Parcel for a bundle or
 * intent.
 */
package com.kk.dict.utils;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.kk.dict.data.Catalog.BookList.BookInfo;
import com.kk.dict.data.Catalog.GradeList.GradeItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Entity {
	
	public static class BookSummary {
		public int id;
		public String name;
		public int pressId;
		public String pressName;
		public String coverUrl;
		public BookSummary(int bookId, String bookName, int pressId, String pressName, String bookUrl) {
			this.id = bookId;
			this.name = bookName;
			this.pressId = pressId;
			this.pressName = pressName;
			this.coverUrl = bookUrl;
		}
	}
	
	/**
	 * grades and bookLists are parallel: bookLists.get(i) holds the books of grades.get(i).
	 * ChooseGradedView relies on this when it matches a grade by id and then takes the book list
	 * at the same index.
	 */
	public static class BookTree {
		public List<GradeItem> grades;
		public List<List<BookInfo>> bookLists;
	}

	public static class NameLists {
		public List<String> names = new LinkedList<String>();
		public List<List<com.kk.dict.data.Catalog.Section.Entry>> lists = new LinkedList<List<com.kk.dict.data.Catalog.Section.Entry>>();
	}

	public static class GroupTable {
		public List<String> groupNames = new ArrayList<String>();
		public List<ArrayList<BookListItemInfo>> groups = new ArrayList<ArrayList<BookListItemInfo>>();
		public ArrayList<BookListItemInfo> books = new ArrayList<BookListItemInfo>();
		public int count;
		
		/**
		 * Empties all three lists and resets count, so the per-group lists, the flat list and the
		 * counter start consistent again.
		 */
		public void clear() {
			groups.clear();
			groupNames.clear();
			books.clear();
			count = 0;
		}
		
		/**
		 * Removes the first entry with a matching id from the given group and from the flat books
		 * list; an invalid group index makes get throw IndexOutOfBoundsException. Each loop stops
		 * right after its remove, so the cached size never runs past the shortened list. count
		 * drops by one even when no id matched, so it keeps pace with books.size() only when the
		 * book was present.
		 */
		public void removeBook(BookListItemInfo info, int group) {
			for (int i = 0, size = groups.get(group).size(); i < size; i++) {
				if (groups.get(group).get(i).id == info.id) {
					groups.get(group).remove(i);
					break;
				}
			}
			for (int i = 0, size = books.size(); i < size; i++) {
				if (books.get(i).id == info.id) {
					books.remove(i);
					break;
				}
			}
			count--;
		}
	}
	
	public static class BookRecordItem {
		
		public BookRecordItem(com.kk.dict.studym.provider.BookTable.BookRecord record, String bookName, String pressName) {
			this.record = record;
			this.name = bookName;
			this.pressName = pressName;
		}

		/**
		 * Sets position, which the three-argument constructor above leaves at 0.
		 */
		public BookRecordItem(com.kk.dict.studym.provider.BookTable.BookRecord record, String bookName, String pressName, int position) {
			this.record = record;
			this.name = bookName;
			this.pressName = pressName;
			this.position = position;
		}

		public com.kk.dict.studym.provider.BookTable.BookRecord record;
		public String name;
		public String pressName;
		public int position;
	}

	public static class BookListItemInfo implements Parcelable {

		public BookListItemInfo() {};
		
		public BookListItemInfo(int id, int type, String title, String subTitle, String extra) {
			this.id = id;
			this.type = type;
			this.title = title;
			this.subtitle = subTitle;
			this.extra = extra;
		}
		
		/**
		 * Leaves type at 0 and title null.
		 */
		public BookListItemInfo(int id, String subTitle, String extra) {
			this.id = id;
			this.subtitle = subTitle;
			this.extra = extra;
		}
		
		public int id;
		public int type;
		public String title;
		public String subtitle;
		public String extra;

		public static final Parcelable.Creator<BookListItemInfo> CREATOR = new BookListItemInfoCreator();

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Fields are written in the order id, type, title, subtitle, extra. A Parcel stores no
		 * field names, so the reading side must take them back in exactly this order and with the
		 * same types.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int flag) {
			parcel.writeInt(id);
			parcel.writeInt(type);
			parcel.writeString(title);
			parcel.writeString(subtitle);
			parcel.writeString(extra);
		}

	}
	
	public static class ItemGroup {
		/**
		 * items starts as an empty list, so callers can add to it without a null check.
		 */
		public ItemGroup(String name) {
			this.name = name;
			items = new ArrayList<LabelledIcon>();
		}

		public String name;
		public List<LabelledIcon> items;
	}
	
	public static class LabelledIcon {
		public LabelledIcon(String label, Drawable icon) {
			this.label = label;
			this.icon = icon;
		}

		public String label;
		public Drawable icon;
	}
}

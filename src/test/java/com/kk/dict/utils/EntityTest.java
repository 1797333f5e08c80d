/*
 * Checks two Entity behaviours under Robolectric: GroupTable.removeBook takes an item out of both
 * its group and the flat book list and lowers count, and BookListItemInfo keeps every field
 * through a Parcel.
 */
package com.kk.dict.utils;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.kk.dict.utils.Entity.BookListItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {

    @Test
    public void removeBookTakesTheFirstMatchFromItsGroupAndTheList() {
        Entity.GroupTable table = new Entity.GroupTable();
        BookListItemInfo a = new BookListItemInfo(1, "a", "");
        BookListItemInfo b = new BookListItemInfo(2, "b", "");
        ArrayList<BookListItemInfo> group = new ArrayList<BookListItemInfo>();
        group.add(a);
        group.add(b);
        // b2 shares id 2 with b; the assertions expect only b to go, which leaves b2 at index 1 in
        // both lists.
        group.add(new BookListItemInfo(2, "b2", ""));
        table.groups.add(group);
        table.books.addAll(group);
        table.count = 3;

        table.removeBook(b, 0);
        assertEquals(2, table.groups.get(0).size());
        assertEquals("b2", table.groups.get(0).get(1).subtitle);
        assertEquals("b2", table.books.get(1).subtitle);
        assertEquals(2, table.count);
    }

    @Test
    public void bookListItemInfoSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new BookListItemInfo(7, 2, "天地", "tiān dì", "识字一").writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        BookListItemInfo info = BookListItemInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("7 2 天地 tiān dì 识字一", info.id + " " + info.type + " " + info.title + " " + info.subtitle
                + " " + info.extra);
    }
}

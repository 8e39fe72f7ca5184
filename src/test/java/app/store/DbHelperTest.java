package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.store.data.DbHelper;
import app.store.fragment.StudyStoreFragment;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordsComeMostFirstUpToTheLimit() {
        assertTrue(DbHelper.getInstance(context).getRecords("recommendations2", null, "orders_count", -1).isEmpty());

        assertTrue(DbHelper.ensureTable(context, "recommendations2", StudyStoreFragment.RECOMMENDATIONS_TABLE_SQL));
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        for (int orders : new int[]{9, 120, 30}) {
            ContentValues row = new ContentValues();
            row.put("product_id", orders);
            row.put("parent_id", orders == 30 ? 4 : 10);
            row.put("orders_count", String.valueOf(orders));
            db.insert("recommendations2", null, row);
        }
        List<HashMap<String, String>> all = DbHelper.getInstance(context).getRecords("recommendations2", null, "orders_count", -1);
        assertEquals(3, all.size());
        assertEquals("120", all.get(0).get("orders_count"));
        assertEquals("9", all.get(2).get("product_id"));
        assertTrue(all.get(0).containsKey("description_for_tag"));

        List<HashMap<String, String>> top = DbHelper.getInstance(context).query("recommendations2", "WHERE parent_id = 4", "orders_count", 1);
        assertEquals(1, top.size());
        assertEquals("30", top.get(0).get("product_id"));
    }

    @Test
    public void ensureTableSaysWhetherTheTableIsThere() {
        assertTrue(DbHelper.ensureTable(context, "recommendations2", StudyStoreFragment.RECOMMENDATIONS_TABLE_SQL));
        assertFalse(DbHelper.ensureTable(context, "other", StudyStoreFragment.RECOMMENDATIONS_TABLE_SQL));
        assertFalse(DbHelper.ensureTable(context, "broken", "CREATE TABLE broken("));
    }

    @Test
    public void onlyADatabaseOfAnOlderVersionIsReset() {
        assertFalse(DbHelper.shouldReset(context));
        DbHelper.ensureTable(context, "recommendations2", StudyStoreFragment.RECOMMENDATIONS_TABLE_SQL);
        assertFalse(DbHelper.shouldReset(context));

        DbHelper.reset(context);
        context.getDatabasePath(DbHelper.DATABASE_NAME).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DbHelper.DATABASE_NAME), null);
        old.setVersion(DbHelper.DATABASE_VERSION - 1);
        old.close();
        assertTrue(DbHelper.shouldReset(context));
        DbHelper.reset(context);
        assertFalse(context.getDatabasePath(DbHelper.DATABASE_NAME).exists());
    }
}

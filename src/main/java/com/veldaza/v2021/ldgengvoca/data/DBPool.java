/*
 * One SQLite helper per application context serves every screen. Every word list goes through
 * queryVocas and comes back ordered by day, then seq. Known marks, saved words and finished days
 * are keyed by edition plus word id or day; notification times carry no edition. mSelectedVocas
 * lives only in memory and passes words between screens; it is lost whenever getInstance builds a
 * new instance.
 */
package com.veldaza.v2021.ldgengvoca.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 단어, 아는 단어 표시, 나만의 단어장, 알림 시간, 완료한 DAY를 담는 SQLite DB.
 * 처음 만들 때 assets/voca.sql (스키마와 단어 목록)을 실행한다.
 * dbType은 판(2017, 2018, 2019)이다.
 */
public class DBPool extends SQLiteOpenHelper {
    private static final String DB_NAME = "voca.db";
    private static final String SCHEMA_ASSET = "voca.sql";
    /**
     * Replaced in getInstance whenever the application context changes.
     */
    private static DBPool sInstance;

    private final Context mContext;
    /** The words one screen hands to the next (my word book study, the test). */
    private ArrayList<Voca> mSelectedVocas = new ArrayList<Voca>();

    public enum VocaKnownOrNot {
        VocaKnown,
        VocaNotKnown
    }

    private DBPool(Context context) {
        // onCreate runs only when voca.db does not exist yet. With version 1 and an empty
        // onUpgrade, an installed database keeps the schema and words it was first built with.
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    public static synchronized DBPool getInstance(Context context) {
        // Comparing application contexts means a different application, such as a new test run,
        // gets a new helper.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            // Holding the application context keeps no Activity alive.
            sInstance = new DBPool(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = mContext.getAssets().open(SCHEMA_ASSET)) {
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A statement ends only at ";" followed by optional whitespace and a newline, so
            // voca.sql needs one statement per line ending.
            for (String statement : sql.split(";\\s*\n")) {
                // Blank pieces, such as the one after the last ";\n", are skipped.
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
        } catch (IOException e) {
            // onCreate cannot throw IOException, so the failure is rethrown unchecked.
            throw new IllegalStateException("cannot read " + SCHEMA_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Turns ints into bind strings; for example args(2019, 1) gives {"2019", "1"}.
     */
    private static String[] args(int... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) result[i] = Integer.toString(values[i]);
        return result;
    }

    /**
     * where is written inside this class with ? placeholders only; the values come in whereArgs in
     * placeholder order.
     */
    private ArrayList<Voca> queryVocas(String where, String[] whereArgs) {
        ArrayList<Voca> list = new ArrayList<Voca>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM words WHERE " + where + " ORDER BY day, seq", whereArgs)) {
            while (c.moveToNext()) {
                Voca voca = new Voca();
                voca._id = c.getInt(c.getColumnIndexOrThrow("_id"));
                voca.day = c.getInt(c.getColumnIndexOrThrow("day"));
                voca.seq = c.getInt(c.getColumnIndexOrThrow("seq"));
                voca.word = c.getString(c.getColumnIndexOrThrow("word"));
                voca.wholeMeaningType1 = c.getString(c.getColumnIndexOrThrow("wholeMeaningType1"));
                voca.wholeMeaningValue1 = c.getString(c.getColumnIndexOrThrow("wholeMeaningValue1"));
                voca.wholeMeaningType2 = c.getString(c.getColumnIndexOrThrow("wholeMeaningType2"));
                voca.wholeMeaningValue2 = c.getString(c.getColumnIndexOrThrow("wholeMeaningValue2"));
                voca.examplePhrase = c.getString(c.getColumnIndexOrThrow("examplePhrase"));
                voca.exampleMeaning = c.getString(c.getColumnIndexOrThrow("exampleMeaning"));
                list.add(voca);
            }
        }
        return list;
    }

    /**
     * Returns null when nothing matched.
     */
    private static Voca first(ArrayList<Voca> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<Voca> getVocas(int dbType, int day) {
        return queryVocas("edition = ? AND day = ?", args(dbType, day));
    }

    public int getNumVocas(int dbType, int day) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "words",
                "edition = ? AND day = ?", args(dbType, day));
    }

    /** The day's word at that seq (1-based). */
    public Voca getVoca(int dbType, int day, int vocaIndex) {
        // seq beyond the day's words gives null; for example (2019, 2, 4).
        return first(queryVocas("edition = ? AND day = ? AND seq = ?", args(dbType, day, vocaIndex)));
    }

    public Voca getVoca(int dbType, int id) {
        // The edition is filtered too, so an id from another edition gives null.
        return first(queryVocas("edition = ? AND _id = ?", args(dbType, id)));
    }

    /** Word number num of the edition, counting by day then seq, round again after the last. */
    public Voca getVocaByNumber(int dbType, int num) {
        ArrayList<Voca> all = queryVocas("edition = ?", args(dbType));
        // Loads the whole edition, then wraps: num 1 is index 0, and with 9 words num 10 is
        // (10-1)%9 = 0, the first word again.
        return all.isEmpty() ? null : all.get((num - 1) % all.size());
    }

    /** The day's words not marked known: marked not known, or never marked. */
    public ArrayList<Voca> getNotKnownAndNotYetVocas(int dbType, int day) {
        // Only rows with known = 1 exclude a word. The arguments follow the placeholder order:
        // edition, day, then edition for the subquery.
        return queryVocas("edition = ? AND day = ? AND _id NOT IN "
                + "(SELECT word_id FROM known WHERE edition = ? AND known = 1)", args(dbType, day, dbType));
    }

    /** Stores the mark, replacing an earlier one. */
    public void checkVocaAsKnown(int dbType, int id, VocaKnownOrNot knownOrNot) {
        ContentValues values = new ContentValues();
        values.put("edition", dbType);
        values.put("word_id", id);
        values.put("known", knownOrNot == VocaKnownOrNot.VocaKnown ? 1 : 0);
        // Writes a row with known = 1 or known = 0, so a later mark replaces the earlier one; the
        // not-known test depends on this.
        getWritableDatabase().insertWithOnConflict("known", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isSavedVoca(int dbType, int id) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "saved",
                "edition = ? AND word_id = ?", args(dbType, id)) > 0;
    }

    public void saveVoca(int dbType, int id) {
        ContentValues values = new ContentValues();
        values.put("edition", dbType);
        values.put("word_id", id);
        // CONFLICT_IGNORE leaves the existing row in place on a conflict instead of throwing.
        getWritableDatabase().insertWithOnConflict("saved", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteSavedVoca(int dbType, int id) {
        getWritableDatabase().delete("saved", "edition = ? AND word_id = ?", args(dbType, id));
    }

    /** The edition's words in the my word book. */
    public ArrayList<Voca> getSavedVocas(int dbType) {
        return queryVocas("edition = ? AND _id IN (SELECT word_id FROM saved WHERE edition = ?)", args(dbType, dbType));
    }

    public void setSelectedVocas(ArrayList<Voca> vocas) {
        // Copied, so later changes to the caller's list do not reach the set.
        mSelectedVocas = new ArrayList<Voca>(vocas);
    }

    public ArrayList<Voca> getSelectedVocas() {
        // Copied again on the way out, so clearing the returned list leaves the stored set whole.
        return new ArrayList<Voca>(mSelectedVocas);
    }

    /** Stores a notification time whose first word is number 1; returns its id. */
    public int addNotification(int hour, int minute) {
        ContentValues values = new ContentValues();
        values.put("hour", hour);
        values.put("minute", minute);
        values.put("num", 1);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return (int) getWritableDatabase().insert("notifications", null, values);
    }

    /** Each stored notification as {id, hour, minute, num}, by time. */
    public ArrayList<int[]> getNotifications() {
        ArrayList<int[]> list = new ArrayList<int[]>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, hour, minute, num FROM notifications ORDER BY hour, minute", null)) {
            while (c.moveToNext()) {
                list.add(new int[] {c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)});
            }
        }
        return list;
    }

    public boolean hasNotification(int id) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "notifications", "id = ?", args(id)) > 0;
    }

    public void deleteNotification(int id) {
        getWritableDatabase().delete("notifications", "id = ?", args(id));
    }

    public void deleteAllNotifications() {
        // Removes only the rows; each scheduled alarm then finds no row in AlarmBroadcastReceiver
        // and posts nothing.
        getWritableDatabase().delete("notifications", null, null);
    }

    public void setDayFinished(int dbType, int day) {
        ContentValues values = new ContentValues();
        values.put("edition", dbType);
        values.put("day", day);
        // Finishing a day twice keeps one finished mark.
        getWritableDatabase().insertWithOnConflict("days_finished", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean isDayFinished(int dbType, int day) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "days_finished",
                "edition = ? AND day = ?", args(dbType, day)) > 0;
    }

    public void deleteDaysFinished() {
        getWritableDatabase().delete("days_finished", null, null);
    }

    public void deleteVocaKnownsALL() {
        // Clears the known marks of every edition.
        getWritableDatabase().delete("known", null, null);
    }
}

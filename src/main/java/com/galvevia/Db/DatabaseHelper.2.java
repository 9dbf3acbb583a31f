package com.galvevia.Db;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The symptom_disease table maps each symptom row to one or more diseases. It stores both their
 * ids and their names as text lists, so a reader can show the names without a second lookup.
 */
public class DatabaseHelper {
/**
 * This method uses db directly and never checks it. It must be assigned to an open, writable
 * database before createSymptomDiseaseTable runs, or the first execSQL throws a
 * NullPointerException. That exception is not an SQLException, so the catch below does not handle
 * it.
 */
private SQLiteDatabase db;
    // Creates the symptom_disease table and inserts its seed rows; SQL errors are only printed.
    private void createSymptomDiseaseTable() {
        // A single try covers the whole method, so one SQLException stops every step after it. The
        // table may end up with only some of its seed rows, and the caller gets no sign of this.
        try {
            // disease_ids and disease_names are lists separated by ";; "
            db.execSQL("CREATE TABLE IF NOT EXISTS symptom_disease ("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id INTEGER NOT NULL, " +
                    "name TEXT NOT NULL, "+
                    "disease_ids TEXT NOT NULL, " +
                    "disease_names TEXT NOT NULL"+
                    ");");
            // The disease_ids and disease_names values in a row are parallel lists. Position k of
            // one matches position k of the other. In this row, the id 37 goes with the first name
            // and 39 goes with the last. Reordering one list without the other would pair ids with
            // the wrong names.
            String symptomInsert_1 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) "+
                    "VALUES(1, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\u6d94\u51b2\u3054\ufffd\ufffd\u6735\ufffd\ufffd\ufffd\ufffd\ufffd', '37;; 38;; 39', '\u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \ufffd\ufffd\u7845\ufffd\u2103\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u501f\ufffd\ufffd')"; 
            // Each execSQL runs on its own with no enclosing transaction here. If a later insert
            // throws, the rows before it stay in the table and the rows after it are never
            // inserted.
            db.execSQL(symptomInsert_1);
            // The separator is exactly semicolon, semicolon, space. Every entry after the first
            // begins after that space, so a reader splitting on ";;" alone would keep a leading
            // space on each later entry. A list with one entry, such as '40' in row 4, has no
            // separator at all.
            String symptomInsert_2 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(2, '\ufffd\ufffd\ufffd\ufffd\ufffd\u8fa9\ufffd\u60f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd', '37;; 38;; 52', '\u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \u6d7c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_2);
            String symptomInsert_3 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(3, '\u5a23\uff04\u5b69\ufffd\ufffd\u8e6d\ufffd\ufffd\ufffd\ufffd\ufffd', '37;; 38;; 52', '\u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \u6d7c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_3);
            // Where a disease id appears in more than one row, it carries the same name text each
            // time. For example, 40 appears in rows 4 through 9 and 11 through 13 with one
            // spelling. Changing a disease name means editing it in every row that lists that id.
            String symptomInsert_4 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(4, '\u7ead\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd', '40', '\u59ca\ufffd\u59e3\ufffd')";
            db.execSQL(symptomInsert_4);
            String symptomInsert_5 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(5, '\u599e\ufffd\ufffd\ufffd\ufffd\u8930\u3222\ufffd\ufffd\ufffd\ufffd\ufffd\u59d7\uff04\ufffd\ufffd\ufffd\ufffd\ufffd\u675e\ufffd\u6960\u3126\ufffd\ufffd', '40', '\u59ca\ufffd\u59e3\ufffd')";
            db.execSQL(symptomInsert_5);
            String symptomInsert_6 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(6, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3126\ufffd\ufffd\ufffd\ufffd\ufffd', '40;; 41;; 42', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u6fe1\ufffd\u6fde\ufffd\ufffd\ufffd\ufffd\u9a9e\u5241\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_6);
            String symptomInsert_7 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(7, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3128\u97e9\u6d93\ufffd\ufffd\ufffd\ufffd', '40;; 43;; 41', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_7);
            String symptomInsert_8 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(8, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7eef\ufffd\ufffd\ufffd\ufffd\u5a13\ufffd\ufffd\ufffd\ufffd', '40;; 41;; 44', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u675e\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_8);
            String symptomInsert_9 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(9, '\u5a23\ufffd\u5bb8\u5bf8\ufffd\ufffd\ufffd\ufffd\u57ae\u3047\u699b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7039\ufffd', '40;; 43;; 41', '\u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_9);
            // Row 10 lists 41, 42 and 39. The order of the ids differs from row to row, and it is
            // kept in step with the names only within a row. Nothing here sorts either list.
            String symptomInsert_10 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(10, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\ufffd\ufffd\u8fa9\ufffd\ufffd', '41;; 42;; 39', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u6fe1\ufffd\u6fde\ufffd\ufffd\ufffd\ufffd\u9a9e\u5241\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \ufffd\ufffd\u7845\ufffd\u2103\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u501f\ufffd\ufffd')";
            db.execSQL(symptomInsert_10);
            String symptomInsert_11 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(11, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\ufffd\ufffd\ufffd\ufffd\u5a67\ufffd\ufffd\ufffd\ufffd', '41;; 40;; 42', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \u6fe1\ufffd\u6fde\ufffd\ufffd\ufffd\ufffd\u9a9e\u5241\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_11);
            String symptomInsert_12 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(12, '\u5a23\ufffd\u5bb8\u5bf8\ufffd\ufffd\ufffd\ufffd\u57ae\u3047', '41;; 40;; 43', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_12);
            String symptomInsert_13 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(13, '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3125\ufffd\ufffd\ufffd\ufffd\u3128\u97e9\u6d93\ufffd\ufffd\ufffd\ufffd', '41;; 40;; 43', '\ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_13);
            // Two-entry rows, such as '49;; 45' here and '45;; 49' in the next row, show that the
            // same pair may appear in either order. Any comparison of two rows' lists must not
            // assume an order.
            String symptomInsert_14 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(14, '\ufffd\ufffd\u6751\ufffd\ufffd\u6fb6\ufffd\u6fb6\ufffd\ufffd\ufffd\u6751\u6cd5\ufffd\ufffd\ufffd', '49;; 45', '\ufffd\ufffd\u30e7\ufffd\ufffd;; \ufffd\ufffd\u78cb\ufffd\ufffd')";
            db.execSQL(symptomInsert_14);
            String symptomInsert_15 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(15, '\ufffd\ufffd\u5b58\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd\ufffd\ufffd\ufffd', '45;; 49', '\ufffd\ufffd\u78cb\ufffd\ufffd;; \ufffd\ufffd\u30e7\ufffd\ufffd')";
            db.execSQL(symptomInsert_15);
            String symptomInsert_16 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(16, '\ufffd\ufffd\u5b58\ufffd\ufffd\ufffd\ufffd\u9e3f\ufffd\u535e\ufffd\ufffd', '45', '\ufffd\ufffd\u78cb\ufffd\ufffd')";
            db.execSQL(symptomInsert_16);
            String symptomInsert_17 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(17, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\ufffd\ufffd\u2541\ufffd\ufffd\u6fb6\ufffd\u5a09\u2103\u640f\ufffd\ufffd\ufffd', '50;; 10', '\ufffd\ufffd\u64ae\ufffd\ufffd\u59e3\ufffd\u5a4a\u78cb\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_17);
            String symptomInsert_18 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(18, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\ufffd\ufffd\u2542\ufffd\u60f0\ufffd\ufffd\u699b\ufffd\u7f01\u80ef\ufffd\ufffd', '50', '\ufffd\ufffd\u64ae\ufffd\ufffd\u59e3\ufffd\u5a4a\u78cb\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_18);
            String symptomInsert_19 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(19, '\u704f\u5757\ufffd\ufffd\u704f\u630e\ufffd\u30e5\u7ff1\ufffd\ufffd\ufffd', '10', '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_19);
            String symptomInsert_20 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(20, '\u704f\u5757\ufffd\ufffd\ufffd\ufffd\uff47\ufffd\u80a9\ufffd\ufffd', '51;; 47', '\u5a23\ufffd\ufffd\ufffd\ufffd;; \u704f\u5757\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_20);
            String symptomInsert_21 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(21, '\ufffd\ufffd\ufffd\u704f\u8de8\ufffd\u80a9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u7efe\u3223\ufffd\ufffd', '51;; 48', '\u5a23\ufffd\ufffd\ufffd\ufffd;; \u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd')";
            db.execSQL(symptomInsert_21);
            String symptomInsert_22 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(22, '\u6d93\ufffd\ufffd\ufffd\u7470\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u85c9\u752b\u6fa7\ufffd\u6fb6\ufffd', '51;; 10', '\u5a23\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_22);
            String symptomInsert_23 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(23, '\ufffd\ufffd\ufffd\u7f01\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u59f9\ufffd\ufffd\ufffd\ufffd\u59f9\ufffd', '43;; 40;; 41', '\ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_23);
            String symptomInsert_24 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(24, '\ufffd\ufffd\u3128\u97e9\u5a23\ufffd\u5bb8\u5bf8\ufffd\ufffd\ufffd\ufffd\u57ae\u3047', '43;; 40;; 41', '\ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_24);
            String symptomInsert_25 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(25, '\ufffd\ufffd\u57ab\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d63\ufffd', '43;; 40;; 41', '\ufffd\ufffd\u70ac\ufffd\ufffd\ufffd\ufffd\ufffd;; \u59ca\ufffd\u59e3\ufffd;; \ufffd\ufffd\ufffd\u5a08\ufffd\ufffd\ufffd\u3127\ufffd\u8fa9\ufffd\ufffd')";
            db.execSQL(symptomInsert_25);
            String symptomInsert_26 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(26, '\ufffd\ufffd\u501f\ufffd\u8e6d\u94a9\ufffd\ufffd\ufffd\ufffd\ufffd\u98ce\ufffd\u2544\u5ddd', '52', '\u6d7c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0446\u848b\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_26);
            String symptomInsert_27 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(27, '\u69ab\ufffd\u6fb6\u78cb\u7adf\u7f02\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6735\ufffd\ufffd\ufffd\ufffd\ufffd', '38;; 37', '\ufffd\ufffd\ufffd\ufffd\ufffd\u0444\u7b8d\ufffd\ufffd\ufffd;; \u704f\ufffd\ufffd\ufffd\ufffd\u5a40\u8de8\ufffd\ufffd')";
            db.execSQL(symptomInsert_27);
            // A row that lists a single disease, such as '44' here, has no separator in either
            // column. Splitting it yields a one-element list.
            String symptomInsert_28 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(28, '\u5a67\ufffd\ufffd\ufffd\u2103\ufffd\u60f0\ufffd\ufffd\u7455\ufffd\ufffd\ufffd\ufffd\u699b\ufffd\ufffd\ufffd\u62cc\ufffd\u53c9\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd', '44', '\u675e\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_28);
            // Rows 29 through 35 each hold one disease, and their name literal equals their
            // disease_names literal. Editing one of the two does not update the other.
            String symptomInsert_29 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(29, '\ufffd\ufffd\u5d07\ufffd\ufffd', '53', '\ufffd\ufffd\u5d07\ufffd\ufffd')";
            db.execSQL(symptomInsert_29);
            String symptomInsert_30 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(30, '\ufffd\ufffd\u2542\ufffd\ufffd', '54', '\ufffd\ufffd\u2542\ufffd\ufffd')";
            db.execSQL(symptomInsert_30);
            String symptomInsert_31 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(31, '\ufffd\ufffd\ufffd\u7eee\ufffd', '55', '\ufffd\ufffd\ufffd\u7eee\ufffd')";
            db.execSQL(symptomInsert_31);
            String symptomInsert_32 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(32, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd', '56', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_32);
            String symptomInsert_33 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(33, '\ufffd\ufffd\ufffd\u74a7\u70fd\ufffd\ufffd\u7eb0\ufffd', '57', '\ufffd\ufffd\ufffd\u74a7\u70fd\ufffd\ufffd\u7eb0\ufffd')";
            db.execSQL(symptomInsert_33);
            String symptomInsert_34 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(34, '\u7039\ufffd\u68f0\ufffd\u7eef\ufffd\ufffd\ufffd\ufffd', '58', '\u7039\ufffd\u68f0\ufffd\u7eef\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_34);
            String symptomInsert_35 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(35, '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd', '59', '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd')";
            db.execSQL(symptomInsert_35);
            // Rows 36 through 39 all point to disease 15 with the same disease_names text. Several
            // symptoms can share one disease entry.
            String symptomInsert_36 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(36, '\ufffd\ufffd\ufffd\ufffd\ufffd\u0445\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_36);
            String symptomInsert_37 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(37, '\u741b\ufffd\ufffd\ufffd\u0445\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_37);
            String symptomInsert_38 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(38, '\u6d94\u62bd\ufffd\ufffd\ufffd\ufffd\u5241\ufffd\u85c9\u752b\ufffd\ufffd\ufffd\u749e\ufffd\ufffd\ufffd\ufffd\u5a13\uff46\ufffd\u98ce\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_38);
            String symptomInsert_39 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(39, '\u699b\ufffd\u59d8\u5b58\ufffd\u98ce\ufffd\u85c9\u752b', '15', '\ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_39);
            String symptomInsert_40 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(40, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\u5938\ufffd\ufffd\ufffd\ufffd\u754c\u7095\u74a7\ufffd', '16', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_40);
            String symptomInsert_41 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(41, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6fb6\ufffd\ufffd\ufffd\uff48\ufffd\ufffd\u704f\ufffd\u704f\ufffd\ufffd\ufffd\ufffd\u7f08\u660f\u6363', '16;; 56', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_41);
            String symptomInsert_42 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(42, '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd', '17;; 56', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_42);
            String symptomInsert_43 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(43, '\u69ab\ufffd\u6fb6\u78cb\u4ea4\u6434\ufffd\u5a3c\ufffd\u7efe\u3220\ufffd\ufffd\u7459\ufffd\u7efe\u3223\ufffd\u8e6d\ufffd\ufffd\ufffd\ufffd\ufffd', '17;; 56;; 16', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u69ab\ufffd\u6fb6\u5bf8\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_43);
            // The disease ids are not confined to a range. This row mixes 59 with 1, and other
            // rows use ids from 3 up to 59. Any lookup table for these ids must cover every value
            // that appears in these literals.
            String symptomInsert_44 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(44, '\ufffd\ufffd\ufffd\u7f01\ufffd\u5bee\ufffd\u752f\ufffd', '59;; 1', '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\u6fb6\u8fab\ufffd\ufffd')";
            db.execSQL(symptomInsert_44);
            String symptomInsert_45 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(45, '\ufffd\ufffd\u975b\u53d1\u6fa7\ufffd\u6fb6\ufffd', '20', '\u6fb6\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u975b\u53d1\u7f01\u714e\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_45);
            String symptomInsert_46 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(46, '\ufffd\ufffd\u6751\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd', '21', '\ufffd\ufffd\ufffd\ufffd\ufffd\u5267\ufffd\ufffd')";
            db.execSQL(symptomInsert_46);
            String symptomInsert_47 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(47, '\u701b\ufffd\u7039\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd', '22;; 28', '\ufffd\ufffd\ufffd\ufffd\ufffd\u82a5\ufffd\u0443\ufffd\ufffd\u7039\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd;; \u7039\ufffd\u6fb6\ufffd\u701b\ufffd')";
            db.execSQL(symptomInsert_47);
            String symptomInsert_48 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(48, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd', '11;; 23;; 22', '\u701b\ufffd\u7039\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd;; \u7039\ufffd\u68f0\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\ufffd\ufffd\ufffd\u82a5\ufffd\u0443\ufffd\ufffd\u7039\ufffd\ufffd\ufffd\u9e3f\ufffd\ufffd')";
            db.execSQL(symptomInsert_48);
            String symptomInsert_49 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(49, '\ufffd\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd\u5a09\ufffd\ufffd\ufffd\u2541\ufffd\ufffd\u6fb6\ufffd', '26;; 15', '\u7039\ufffd\u68f0\ufffd\ufffd\ufffd\ufffd;; \ufffd\ufffd\u85c9\u752b\u5bee\ufffd\u752f\ufffd')";
            db.execSQL(symptomInsert_49);
            String symptomInsert_50 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(50, '\ufffd\ufffd\ufffd\u7f01\ufffd', '59;; 28', '\ufffd\ufffd\ufffd\u7f01\ufffd\u6fb6\u8fab\ufffd\ufffd;; \u7039\ufffd\u6fb6\ufffd\u701b\ufffd')";
            db.execSQL(symptomInsert_50);
            String symptomInsert_51 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(51, '\u6fb6\ufffd\ufffd\ufffd\u5bf8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u704f\u8de8\ufffd\ufffd', '34', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0447\ufffd\u64ae\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_51);
            String symptomInsert_52 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(52, '\ufffd\ufffd\ufffd\u704f\u57ae\ufffd\ufffd\u752f\u544a\ufffd\u0443\ufffd\ufffd\ufffd\ufffd\u4ecb\ufffd\ufffd\u7eb0\ufffd', '3;; 47', '\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8679\ufffd\ufffd;; \u704f\u5757\ufffd\ufffd\ufffd\ufffd\ufffd')";
            db.execSQL(symptomInsert_52);
            // This is the last seed row, with id 53. A new row appended after it should take the
            // next id and keep the same column order as the INSERT column list.
            String symptomInsert_53 = "INSERT INTO symptom_disease (id, name, disease_ids, disease_names) " +
                    "VALUES(53, '\u6d93\ufffd\u701b\ufffd', '4', '\u6748\ufffd\ufffd\ufffd\u7535\ufffd\u2033\ufffd\u975b\ufffd\ufffd')";
            db.execSQL(symptomInsert_53);
        } catch (SQLException  e) {
            // The error is only printed. Execution continues after the catch with a partly filled
            // table, and nothing rethrows or reports the failure to the caller.
            e.printStackTrace();
        }
    }
}

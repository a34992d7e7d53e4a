/*
 * Exposes a recipe database, shipped as an app asset and opened through SQLiteAssetHelper, as a
 * content provider. A static UriMatcher classifies each URI. query dispatches to one reader per
 * URI kind, while insert, update and delete act only on notes URIs. Every URI but the table URI
 * carries the recipe id as its last segment, which the helpers bind into SQL. The per-recipe
 * readers register their URI for change notification and the note writers notify it, so an open
 * note cursor learns of edits.
 */
package com.bradetor.sdk.bl.content_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class RecipeContentProvider extends ContentProvider {

    // Cung cap che do truy xuat ContentProvider
    private static final String AUTHORITY = "com.bradetor.sdk.recipexxxx";
    private static final String BASE_PATH = "recipe";
    /**
     * Addresses the whole table; appending an id, or "notes/", "ingredients/" or "instructions/"
     * plus an id, selects the other kinds.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    //Phan this vao bang du lieu
    private static final int RECIPES = 10;              // Toan bo bang du lieu
    private static final int RECIPE_ID = 20;            // 1 mau tin nao do voi ID
    private static final int RECIPE_INGREDIENTS = 30;   // Toan bo nguyen lieu
    private static final int RECIPE_INSTRUCTIONS = 40;  // Toan bo huong dan
    private static final int RECIPE_NOTES = 50;         // Toan bo ghi chu
    //Xac dinh URI
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // chi dinh tra ve toan bo cong thuc
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, RECIPES);
        // Each * matches exactly one segment, so recipe/notes/7 gives RECIPE_NOTES with id "7",
        // while recipe/7 has one segment fewer and matches RECIPE_ID.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/ingredients/*", RECIPE_INGREDIENTS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/instructions/*", RECIPE_INSTRUCTIONS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/notes/*", RECIPE_NOTES);
        // chi dinh bang co ID
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/*", RECIPE_ID);
    }
    /**
     * Created in onCreate; the database is opened only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private RecipeDatabaseHelper dbHelper;

    //Khoi tao dbHelper voi du lieu database.
    @Override
    public boolean onCreate() {
        dbHelper = new RecipeDatabaseHelper(getContext());
        return true;
    }
    //Phuong thuc query
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        //So sanh Uri
        int uriType = sURIMatcher.match(uri);
        // Only the RECIPES case uses the caller's projection; the other cases use fixed columns.
        // selection, selectionArgs and sortOrder are ignored in every case, and an unmatched URI
        // throws.
        Cursor result = null;
        //Kiem tra xem da so sanh Uri co phu hop hay khong
        switch (uriType){
            case RECIPES:
                result = getAllRecipes(projection);
                break;
            case RECIPE_ID:
                //tra ve mot cong thuc duy nhat voi ID (PK)
                result = getRecipe(uri);
                break;
            case RECIPE_INGREDIENTS:
                //tra ve nhung cong thuc lien quan voi ID (PK)
                result = getIngredientsByRecipe(uri);
                break;
            case RECIPE_INSTRUCTIONS:
                //tra ve nhung huong dan lien quan voi ID (PK)
                result = getInstructionsByRecipe(uri);
                break;
            case RECIPE_NOTES:
                //tra ve nhung ghi chu lien quan voi ID (PK)
                result = getNoteByRecipe(uri);
                break;
            default:
                //Neu URI k chinh xac nem 1 loi
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        //Tra ve cursor
        return result;
    }
    //Tap hop tat ca cong thuc va ghi chu vao 1 danh sach
    public Cursor getAllRecipes(String[] projection){
        // The LEFT JOIN keeps recipes without notes, with null note columns, and repeats a recipe
        // once per note, so three notes give three rows. A null projection returns every column of
        // both tables.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("recipes LEFT JOIN recipe_notes ON recipe_notes.recipe_id=recipes._id");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return queryBuilder.query(db, projection, null, null, null, null, null);
    }

    public Cursor getRecipe(Uri uri){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("recipes");
        String[] projection = {
                "recipes._id",
                "recipes.title",
                "recipes.description",
                "recipes.photo",
                "recipes.prep_time",
        };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // appendWhereEscapeString adds the id as a quoted SQL literal, so recipe/7 gives
        // recipes._id='7'.
        queryBuilder.appendWhere("recipes._id=");
        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        Cursor result = queryBuilder.query(db, projection, null, null, null, null, null);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    public Cursor getIngredientsByRecipe(Uri uri){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("recipes, recipe_ingredients");
        queryBuilder.appendWhere("recipes._id=");
        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        // Extends the same WHERE clause to recipes._id='7' AND
        // recipe_ingredients.recipe_id=recipes._id; without it the comma join would pair the
        // recipe with every ingredient row.
        queryBuilder.appendWhere(" AND recipe_ingredients.recipe_id=recipes._id");
        String[] projection = {"recipe_ingredients.amount","recipe_ingredients.description"};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = queryBuilder.query(db,projection,null,null,null,null,null);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    public Cursor getInstructionsByRecipe(Uri uri){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("recipes, recipe_instructions");
        queryBuilder.appendWhere("recipes._id=");
        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        queryBuilder.appendWhere(" AND recipe_instructions.recipe_id=recipes._id");
        String[] projection = {"recipe_instructions.num","recipe_instructions.description","recipe_instructions.photo"};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = queryBuilder.query(db,projection,null,null,null,null,null);
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    public Cursor getNoteByRecipe(Uri uri){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("recipes, recipe_notes");
        queryBuilder.appendWhere("recipes._id=");
        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        queryBuilder.appendWhere(" AND recipe_notes.recipe_id=recipes._id");
        String[] projections = {"recipe_notes.text"};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = queryBuilder.query(db,projections,null,null,null,null,null);
        // Registered on the same notes URI that the note writers below notify.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    /**
     * Adds one note for the id in the last segment and returns the given URI, not a row URI. The
     * text is String.valueOf of the "text" value, so a missing key stores the string "null".
     */
    public Uri insertNoteForRecipe(Uri uri, ContentValues values){
        String statement = "INSERT INTO `recipe_notes` (`recipe_id`, `text`) VALUES (?, ?)";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(statement, new Object[]{uri.getLastPathSegment(), String.valueOf(values.get("text"))});
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    /**
     * Removes every note of the recipe, not just one, and returns how many rows went; 0 when it
     * had none.
     */
    public int deleteNoteForRecipe(Uri uri){
        String statement = "DELETE FROM `recipe_notes` WHERE `recipe_id` = ?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement delete = db.compileStatement(statement);
        delete.bindAllArgsAsStrings(new String[]{uri.getLastPathSegment()});
        int count = delete.executeUpdateDelete();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Sets every note of the recipe to the same text and returns the count; a recipe with no notes
     * gets no new row and 0 is returned.
     */
    public int updateNoteForRecipe(Uri uri, ContentValues values) {
        String statement = "UPDATE `recipe_notes` SET `text` = ? where `recipe_id` = ?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement update = db.compileStatement(statement);
        update.bindAllArgsAsStrings(new String[]{String.valueOf(values.get("text")), uri.getLastPathSegment()});
        int count = update.executeUpdateDelete();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns "recipe" for every URI, matched or not.
     */
    @Override
    public String getType(Uri uri) {
        return BASE_PATH;
    }

    //Xac dinh xem uri nay co nam trong bang notes hay khong (update|delete|insert)
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any URI other than a notes URI returns null without touching the database.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case RECIPE_NOTES:
                return insertNoteForRecipe(uri, values);
            default:
                break;
        }
        return null;
    }

    /**
     * As with insert, only notes URIs delete; selection and selectionArgs are ignored and other
     * URIs return 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case RECIPE_NOTES:
                return deleteNoteForRecipe(uri);
            default:
                break;
        }
        return 0;
    }

    /**
     * Only notes URIs update; selection arguments are ignored and other URIs return 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case RECIPE_NOTES:
                return updateNoteForRecipe(uri, values);
            default:
                break;
        }
        return 0;
    }

    /**
     * SQLiteAssetHelper supplies recipes.db from the app's assets instead of creating tables in
     * code; version 1 is passed as the schema version.
     */
    public class RecipeDatabaseHelper extends SQLiteAssetHelper {
        private static final String DATABASE_NAME = "recipes.db";
        private static final int DATABASE_VERSION = 1;

        public RecipeDatabaseHelper(Context context){
            super(context,DATABASE_NAME, null, DATABASE_VERSION);
        }
    }
}

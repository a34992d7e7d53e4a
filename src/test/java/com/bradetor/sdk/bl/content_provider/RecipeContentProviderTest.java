/*
 * Reads and edits the recipe content provider through a ContentResolver, as another app would.
 * Paths under the recipe base URI are "" for all recipes, "/N" for recipe N, and "/ingredients/N",
 * "/instructions/N" and "/notes/N" for its parts. `rows` flattens each cursor row into a
 * "|"-joined string, so whole results compare as lists. Notes are inserted, updated and deleted
 * for one recipe, and the other recipe's notes are checked to stay untouched.
 */
package com.bradetor.sdk.bl.content_provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecipeContentProviderTest {
    /**
     * Resolved through the test application, so the query goes to the provider the app registers.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse("content://com.bradetor.sdk.recipexxxx/recipe" + path);
    }

    /** The rows of the query, each as its columns joined with "|". */
    private List<String> rows(String path, String... projection) {
        List<String> rows = new ArrayList<>();
        // An empty projection is passed as null, which asks for every column. try-with-resources
        // closes the cursor even when an assertion fails.
        try (Cursor c = resolver.query(uri(path), projection.length == 0 ? null : projection, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // A null column appends as the text "null", as in the first instruction row, which
                // has no image.
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static ContentValues note(String text) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        return values;
    }

    @Test
    public void anotherAppReadsRecipesAndEditsTheirNotes() {
        // Compared as a set, because the order of the full recipe list is not asserted here.
        assertEquals(Set.of("Pancakes", "Tomato soup"), new HashSet<>(rows("", "title")));
        // Recipe 2 returns its columns in order: id, title, description, image and time.
        assertEquals(List.of("2|Tomato soup|A quick soup from ripe tomatoes.|tomato_soup.jpg|30 min"), rows("/2"));
        assertEquals(List.of("200 g|flour", "300 ml|milk", "2|eggs"), rows("/ingredients/1"));
        assertEquals(List.of("1|Whisk flour, milk and eggs into a smooth batter.|null",
                "2|Cook ladlefuls in a hot oiled pan, 1-2 minutes a side.|pancakes_step2.jpg"), rows("/instructions/1"));
        assertEquals(List.of("Rest the batter for 5 minutes."), rows("/notes/1"));

        // insert answers with the same notes URI it was given.
        assertEquals(uri("/notes/2"), resolver.insert(uri("/notes/2"), note("Serve hot.")));
        assertEquals(List.of("Serve hot."), rows("/notes/2"));
        // update reports one changed row for recipe 2's notes.
        assertEquals(1, resolver.update(uri("/notes/2"), note("Serve with bread."), null, null));
        assertEquals(List.of("Serve with bread."), rows("/notes/2"));
        // Editing recipe 2's notes leaves recipe 1's note as it was.
        assertEquals(List.of("Rest the batter for 5 minutes."), rows("/notes/1"));
        // After the delete, recipe 1 has no notes left.
        assertEquals(1, resolver.delete(uri("/notes/1"), null, null));
        assertEquals(List.of(), rows("/notes/1"));
        // all recipes, each with its own notes: a recipe without notes comes back once
        assertEquals(List.of("Pancakes|null", "Tomato soup|Serve with bread."), rows("", "title", "text"));
    }
}

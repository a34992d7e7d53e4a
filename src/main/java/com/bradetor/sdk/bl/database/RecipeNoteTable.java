/*
 * Defines the recipe notes table name and its columns, each column given both bare and qualified
 * with the table name.
 */
package com.bradetor.sdk.bl.database;

public class RecipeNoteTable
{
	// SQL
	public static final String TABLE       = "recipe_notes" ;

	// Columns
	public static final String ID_COLUMN          = "_id";
	public static final String RECIPE_ID_COLUMN   = "recipe_id";
	public static final String TEXT_COLUMN        = "text";

	/**
	 * Each qualified name is the table name, a dot and the column, for example
	 * "recipe_notes.text".
	 */
	public static final String ID          = TABLE + "." + ID_COLUMN ;
	public static final String RECIPE_ID   = TABLE + "." + RECIPE_ID_COLUMN ;
	public static final String TEXT        = TABLE + "." + TEXT_COLUMN ;

}

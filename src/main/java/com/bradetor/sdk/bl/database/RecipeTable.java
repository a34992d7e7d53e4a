/*
 * Defines the recipes table name and its five columns as string constants, in a bare form and in a
 * form prefixed with the table name.
 */
package com.bradetor.sdk.bl.database;

public class RecipeTable
{
	// SQL
	public static final String TABLE       = "recipes" ;

	// Columns
	public static final String ID_COLUMN          = "_id";
	public static final String TITLE_COLUMN       = "title";
	public static final String PREP_TIME_COLUMN   = "prep_time";
	public static final String DESCRIPTION_COLUMN = "description";
	public static final String PHOTO_COLUMN       = "photo";

	/**
	 * These differ from the bare names only by the "recipes." prefix, since they are built from
	 * TABLE and the column constants. A renamed column therefore needs only its _COLUMN constant
	 * changed.
	 */
	public static final String ID          = TABLE + "." + ID_COLUMN ;
	public static final String TITLE       = TABLE + "." + TITLE_COLUMN ;
	public static final String PREP_TIME   = TABLE + "." + PREP_TIME_COLUMN ;
	public static final String DESCRIPTION = TABLE + "." + DESCRIPTION_COLUMN ;
	public static final String PHOTO       = TABLE + "." + PHOTO_COLUMN ;

}

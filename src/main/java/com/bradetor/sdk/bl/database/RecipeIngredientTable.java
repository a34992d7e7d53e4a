/*
 * Defines the recipe ingredients table name and its column names as constants, each column given
 * both bare and prefixed with the table name.
 */
package com.bradetor.sdk.bl.database;

public class RecipeIngredientTable
{
	// SQL
	public static final String TABLE       = "recipe_ingredients" ;

	// Columns
	public static final String ID_COLUMN          = "_id" ;
	public static final String RECIPE_ID_COLUMN   = "recipe_id" ;
	public static final String DESCRIPTION_COLUMN = "description" ;
	public static final String AMOUNT_COLUMN      = "amount" ;

	/**
	 * Qualified forms such as "recipe_ingredients._id" tell this table's columns apart from
	 * same-named columns of another table in a joined query.
	 */
	public static final String ID          = TABLE + "." + ID_COLUMN ;
	public static final String RECIPE_ID   = TABLE + "." + RECIPE_ID_COLUMN ;
	public static final String DESCRIPTION = TABLE + "." + DESCRIPTION_COLUMN ;
	public static final String AMOUNT      = TABLE + "." + AMOUNT_COLUMN ;

}

/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.elvovex.fs2017_yn;

public final class Manifest {


	public static final class permission {



		public static final String C2D_MESSAGE="com.elvovex.fs2017_yn.permission.C2D_MESSAGE";           
		}
	}

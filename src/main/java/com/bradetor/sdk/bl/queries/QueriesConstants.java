/*
 * Holds the form-key names for the SDK's requests, grouped by request kind in nested static
 * classes. QueriesAPI mixes the groups, for example pairing KUL_CARD fields with
 * KUL_USER_LOGIN.Sign. This works because keys with the same meaning hold the same string in every
 * group, such as "Sign" and "Time". The fields are public static but not final, so assigning one
 * anywhere changes the key for every later request that reads it.
 */
package com.bradetor.sdk.bl.queries;

public class QueriesConstants {
	 /**
	  * QueriesAPI also reads Time, Sign, DeviceID and DeviceToken from this group for requests
	  * that are not logins.
	  */
	 public static  class KUL_USER_LOGIN {
	        public static String UserName = "UserName";
	        public static String Password = "Password";
	        public static String Time = "Time";
	        public static String Sign = "Sign";
	        public static String DeviceID = "DeviceID";
	        public static String DeviceToken = "DeviceToken";
	        public static String MacAddress = "MacAddress";
			public static String RefFBInvite = "RefFBInvite";
	        public static String AppKey = "AppKey";
	        public static String Reference = "Reference";
	        public static String ClientOS = "ClientOS";
	        public static String ClientIP = "ClientIP";
	    }
	 
	    /**
	     * QueriesAPI does not read this group; it holds the keys for the Facebook sign-in
	     * parameters.
	     */
	    public static  class KUL_FACEBOOK_LOGIN {
	        public static String FacebookAccessToken = "FacebookAccessToken";
	        public static String FacebookID = "FacebookID";
			public static String FBAppID = "FBAppID";
			public static String FBAppSecret = "FBAppSecret";
	        public static String AppKey = "AppKey";
	        public static String ClientOS = "ClientOS";
	        public static String Time = "Time";
	        public static String Sign = "Sign";
	    }
	    
	    /**
	     * QueriesAPI does not read this group either; its shared keys such as Time, Sign, AppKey
	     * and ClientOS hold the same strings as the other groups.
	     */
	    public static  class KUL_USER_REGISTER {
	        public static String UserName = "UserName";
	        public static String DisplayName = "DisplayName";
	        public static String Password = "Password";
	        public static String PrimaryMobile = "PrimaryMobile";
	        public static String Gender = "Gender";
	        public static String Time = "Time";
	        public static String Sign = "Sign";
	        public static String AppKey = "AppKey";
	        public static String ClientOS = "ClientOS";
	        public static String ClientIP = "ClientIP";
	    }

		/**
		 * KeyInfo's value is "keyInfo" with a lowercase k, unlike the capitalized keys around it.
		 * notifiApiSend sends keyInfo, extAPI and extURL under these keys.
		 */
		public static class KUL_XU {
			public static String KeyInfo = "keyInfo";
			public static String AccessToken = "AccessToken";
			public static String AppKey = "AppKey";
			public static String Sign = "Sign";
			public static String Time = "Time";
			public static String extAPI = "extAPI";
			public static String extURL = "extURL";
		}

		/**
		 * Some values differ from their field names: VersionOS is "loadconfig" and
		 * GoogleAccessToken is "GoogleTokenID". Android_OS is a value, not a key; getCardType
		 * sends it under ClientOS.
		 */
		public static class KUL_CONFIG {
			public static String AccessToken = "AccessToken";
			public static String ServerID = "ServerID";
			public static String VersionOS = "loadconfig";
			public static String GoogleAccessToken = "GoogleTokenID";
			public static String GoogleID = "GoogleID";
			public static String ClientOS = "ClientOS";
			public static String Android_OS = "Android";
			public static String Enviroment = "Enviroment";
			public static String AppKey = "AppKey";
			public static String Sign = "Sign";
			public static String Time = "Time";
			public static String TransactionID = "TransactionID";
			public static String Package = "Package";
			public static String ClientIP = "ClientIP";
			public static String OrderID = "OrderID";
			public static String VersionSDK = "VersionSDK";
		}

	 public static  class KUL_IAP {
        public static String AppKey = "AppKey";
        public static String RoleID = "RoleID";
        public static String DataReceipt = "DataReceipt";
        public static String SignatureIAP = "SignatureIAP";
        public static String ProductID = "ProductID";
        public static String Time = "Time";
        public static String Sign = "Sign";
        public static String OrderID = "OrderID";
        public static String OrderIDIAP = "OrderIDIAP";
		 public static String Package = "Package";
    }

	/**
	 * transferCardToKul reads its card keys from here, but it takes Sign from KUL_USER_LOGIN,
	 * which holds the same string.
	 */
	public static  class KUL_CARD {
		public static String DataCode = "DataCode";
		public static String DataSerial = "DataSerial";
		public static String AccessToken = "AccessToken";
		public static String ClientOS = "ClientOS";

		public static String DeviceID = "DeviceID";
		public static String Telco = "Telco";
		public static String Time = "Time";
		public static String Sign = "Sign";
		public static String OrderID = "OrderID";
		public static String Cluster = "Cluster";
		public static String ClientIP = "ClientIP";
	}

	    /**
	     * transferToGame reads CCoin, OrderID, Cluster, ClientIP and ClientOS from here, and
	     * trackingGameInfo also uses ClientOS.
	     */
	    public static  class KUL_TRANSFER {
			public static String AccessToken = "AccessToken";
			public static String ClientOS = "ClientOS";

	        public static String CCoin = "CCoin";
	        public static String Time = "Time";
	        public static String Sign = "Sign";
	        public static String Cluster = "Cluster";
	        public static String OrderID = "OrderID";
	        public static String ClientIP = "ClientIP";
	        public static String Other = "Other";
	    }
}

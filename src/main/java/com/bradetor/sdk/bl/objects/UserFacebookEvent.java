/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.bradetor.sdk.bl.objects;

public class UserFacebookEvent {
}

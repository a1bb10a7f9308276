// Stand-in for the App42 cloud SDK's generic service response (com.shephertz.app42.paas.sdk.android.App42Response).
// Only the type: this project's code names it in a callback and calls none of its members.
package com.shephertz.app42.paas.sdk.android;

/**
 * The answer of a user-service request.
 */
public class App42Response {
}

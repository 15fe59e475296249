/*
 * Stand-in for the Facebook SDK's share.model.ShareContent, the common type of what is shared.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}

// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.Ad): the ad network can't be had
// here. An ad handed to the listeners.
package com.facebook.ads;

public interface Ad {
}

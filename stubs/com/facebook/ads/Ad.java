// Stand-in for the social network's ad type.
package com.facebook.ads;

public interface Ad {
}

package com.google.ads;

/**
 * Stand-in for AdMob's old SDK, which no registry serves: a request carries nothing here.
 */
public class AdRequest {
}

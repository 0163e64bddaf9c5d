// Stand-in for the Estimote SDK's Beacon (a device's reading): the code only passes lists of it along.
package com.estimote.sdk;

/**
 * The Estimote Beacon carries its UUID, major, minor and signal strength, but this one holds no
 * data at all.
 */
public class Beacon {
}

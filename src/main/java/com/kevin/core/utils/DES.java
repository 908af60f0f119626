package com.kevin.core.utils;

/**
 * Its callers only create it; they use none of its members.
 */
public class DES {
}

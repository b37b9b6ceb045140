package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written IDisplayListener_2.java.
interface IDisplayListener_2 {}

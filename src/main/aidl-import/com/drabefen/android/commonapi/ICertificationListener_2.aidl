package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written ICertificationListener_2.java.
interface ICertificationListener_2 {}

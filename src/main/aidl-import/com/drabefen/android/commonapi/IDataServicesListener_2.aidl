package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written IDataServicesListener_2.java.
interface IDataServicesListener_2 {}

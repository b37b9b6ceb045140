package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written IContextListener_2.java.
interface IContextListener_2 {}

package com.drabefen.android.commonapi;

// Declaration only: the interface is the hand-written IContextManager_2.java.
interface IContextManager_2 {}

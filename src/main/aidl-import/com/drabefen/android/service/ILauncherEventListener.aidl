package com.drabefen.android.service;

// Declaration only: the interface is the hand-written ILauncherEventListener.java.
interface ILauncherEventListener {}

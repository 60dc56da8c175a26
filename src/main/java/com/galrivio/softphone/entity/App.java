package com.galrivio.softphone.entity;

/**
 * The application part of an AppDevice; no fields are read.
 */
public class App {
}

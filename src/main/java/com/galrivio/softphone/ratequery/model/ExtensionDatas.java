package com.galrivio.softphone.ratequery.model;

/**
 * The EXTENSIONDATA object of a CALLRATES entry; none of its fields are read.
 */
public class ExtensionDatas {
}

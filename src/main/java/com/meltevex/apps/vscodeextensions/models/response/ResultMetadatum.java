package com.meltevex.apps.vscodeextensions.models.response;

/**
 * Metadata of one Result, such as the total count. No field of it is read.
 */
public class ResultMetadatum {

}

/*
 * Pairs a downloaded extension with the time it was stored, for expiry checks.
 */
package com.meltevex.apps.vscodeextensions;

import com.meltevex.apps.vscodeextensions.models.response.Extension;

import java.util.Calendar;

public class ExtensionRecord
{
    public Extension extension;
    public Calendar DownloadedTime;
}

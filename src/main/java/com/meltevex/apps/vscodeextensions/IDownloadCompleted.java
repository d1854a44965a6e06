/*
 * Callback for an extension download's outcome: success with the extension, or cancellation or
 * failure with text.
 */
package com.meltevex.apps.vscodeextensions;

import com.meltevex.apps.vscodeextensions.models.response.Extension;

public interface IDownloadCompleted
{
    void onSuccess(Extension e);
    void onCancelled(String errorText);
    void onFailed(String errorText);
}

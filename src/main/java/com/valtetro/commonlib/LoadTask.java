/*
 * loadItems hands a BackgroundCheckTask a ValidationCallback. Its canProceed executes the
 * ApiRequest and reports whether the parsed response succeeded. Its onResult parses the response
 * data into Options through FormManager and passes them on. On failure the callback gets an empty
 * list. In both cases it gets the raw response and an empty error string.
 */
package com.valtetro.commonlib;

import java.util.ArrayList;

public class LoadTask extends LoaderBase {

    public LoadTask( ApiRequest session,ResultCallback callback)
    {
        super( session,callback);
    }

    public void loadItems() {
        new BackgroundCheckTask(new ValidationCallback() {

            @Override
            public void onPrepare() {

            }

            @Override
            public boolean canProceed() {
                session.execute(true);
                return session.parsedResponse.isSuccess();
            }

            @Override
            public void onResult(boolean result) {
                if( result ) {
                    ArrayList<Option> items= FormManager.parseItems(session.parsedResponse.data);
                    callback.onResult(session.rawResponse, items, "");
                }
                else
                    callback.onResult(session.rawResponse, new ArrayList<Option>(), "");
            }
        });
    }
}

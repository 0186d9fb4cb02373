package com.lanladex.domain.identity;

import application.ClientApplication;
import com.lanladex.service.context.EPerspective;
import localsearch.LocalSearchListener;
import localsearch.ResultVisitor;

/**
 * Indexes the user's files for the local search. Scheduled by login, it runs outside the session
 * lock. The local search keeps one index per origin and builds it on first use, so a search for
 * nothing below the user's own root builds that index now.
 */
class LoginNotifier implements Runnable, LocalSearchListener {
    final UserSession outer;
    
    LoginNotifier(UserSession outer1){
        outer=outer1;
    }
    
    public void run(){
        ClientApplication.getInstance().search(EPerspective.MY_FILES, outer.getUserKey()).start(this, 0, "", (byte) -1);
    }

    public boolean addResults(String query, ResultVisitor results) {
        // keeps waiting until the index is complete
        return true;
    }

    public void finishSearch(String query, ResultVisitor results) {
    }
}

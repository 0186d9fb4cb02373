package com.lanladex.domain.identity;

import services.ServiceLocator;

/**
 * Indexes the element cache. Scheduled by login, it runs outside the session lock.
 */
class LoginNotifier implements Runnable{
    final UserSession outer;
    
    LoginNotifier(UserSession outer1){
        outer=outer1;
    }
    
    public void run(){
        ServiceLocator.getStorage().getIndexer().index(ServiceLocator.getCore().getElementCache());
    }
}

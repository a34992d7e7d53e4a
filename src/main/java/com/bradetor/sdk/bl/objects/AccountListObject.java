/*
 * Holds the saved account list and exposes it in reverse. Both methods walk listAccount from its
 * end, so the first user name and position 0 belong to the list's last element.
 */
package com.bradetor.sdk.bl.objects;

import java.util.ArrayList;
import java.util.List;

public class AccountListObject {
    public List<AccountCache> listAccount;

    public List<String> getListUserName() {
        List<String> userNames=new ArrayList<>();
        if(listAccount!=null){
            if(listAccount.size()>0)
            {

                // Builds the names in reverse order: accounts [a, b, c] give [c, b, a] names. A
                // null list also yields an empty list.
                for(int i=listAccount.size()-1;i>-1;i--)
                {
                    userNames.add(listAccount.get(i).getUserName());
                }
            }
            return userNames;
        }
        return new ArrayList<>();
    }
    public AccountCache getAccountCacheByPosition(int position){
        List<AccountCache> accountCaches=new ArrayList<>();
        if(listAccount!=null){
            // A position at or beyond the size returns null. For size 3, position 0 gives the
            // third element and position 2 the first.
            if(listAccount.size()>position)
            {
                for(int i=listAccount.size()-1;i>-1;i--)
                {
                    accountCaches.add(listAccount.get(i));
                }
                return accountCaches.get(position);
            }
            return null;
        }
        return null;
    }

}

/*
 * Stores board graph objects by id in the inherited repository map, and lookups are cast to
 * BxGraphObject. toArray turns the map into a map keyed by position that holds each object's full
 * info. removeHidden rebuilds the map without the given owner's invisible objects and returns
 * their ids.
 */
package org.renraren.server.webapp.board;

import java.util.HashMap;
import java.util.Iterator;

import org.renraren.custom.workspace.BxRepository;
import org.red5.server.adapter.ApplicationAdapter;

public class BxGraphRepository extends BxRepository {

    public BxGraphRepository() {
        repository = new HashMap<String, Object>();
    }

    public HashMap toArray() {
        int i = 0;
        HashMap<Integer, Object> aResult = new HashMap<Integer, Object>();
        for (String sKey : repository.keySet()) {
            // Indexes follow the key set's iteration order, which a HashMap does not fix: three
            // objects get keys 0, 1 and 2 in whatever order the keys come back.
            aResult.put(i++, get(sKey).getFullInfo());
        }

        return aResult;
    }

    @Override
    public BxGraphObject get(String sId) {
        return (BxGraphObject)repository.get(sId);
    }

    public void serializeObject(ApplicationAdapter oApplication, String sDstFileName) {

    }

    public String removeHidden(String sOwnerId) {
        String sResult = "", sKey;
        HashMap<String, Object> aResult = new HashMap<String, Object>();
        BxGraphObject bxGraphObject;
        for (Iterator<String> iter = repository.keySet().iterator(); iter.hasNext();) {
            sKey = iter.next();
            bxGraphObject = get(sKey);
            // Objects of other owners are kept whether or not they are visible.
            if (!bxGraphObject.getOwnerId().equals(sOwnerId)) {
                aResult.put(sKey, bxGraphObject);
            } else {
                if (bxGraphObject.isVisible()) {
                    aResult.put(sKey, bxGraphObject);
                } else {
                    sResult+= sKey + ",";
                }
            }

        }
        // A new map is swapped in rather than removing entries from the map being iterated.
        repository = aResult;

        // Drops the trailing comma, so "a,b," becomes "a,b"; it returns an empty string when
        // nothing was removed.
        return !sResult.equals("") ? sResult.substring(0, sResult.length()-1) : "";
    }


}

// Stand-in for the maker's GL map renderer (not available): the 3D landmark data source. It has no
// landmark data, so starting it changes nothing.
package com.fenvovel.map.engine;

public class LandmarkDataService {

    private static final LandmarkDataService INSTANCE = new LandmarkDataService();

    private LandmarkDataService() {
    }

    public static LandmarkDataService getInstance() {
        return INSTANCE;
    }

    public void initialise(String dataPath, String contextFirst, String contextExtra, String contextSecond) {
    }

    /**
     * The same as initialise with no extra value.
     */
    public void initialize(String dataPath, String contextFirst, String contextSecond) {
        initialise(dataPath, contextFirst, null, contextSecond);
    }
}

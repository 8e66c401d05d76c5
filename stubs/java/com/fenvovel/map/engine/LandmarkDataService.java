// Stand-in for the maker's GL map renderer (not available): the 3D landmark data source, which
// keeps the data folder and the context it is started with.
package com.fenvovel.map.engine;

public class LandmarkDataService {

    private static final LandmarkDataService INSTANCE = new LandmarkDataService();

    private String dataPath;
    private String contextFirst;
    private String contextExtra;
    private String contextSecond;

    private LandmarkDataService() {
    }

    public static LandmarkDataService getInstance() {
        return INSTANCE;
    }

    public synchronized void initialise(String dataPath, String contextFirst, String contextExtra,
                                        String contextSecond) {
        this.dataPath = dataPath;
        this.contextFirst = contextFirst;
        this.contextExtra = contextExtra;
        this.contextSecond = contextSecond;
    }

    /**
     * The same as initialise with no extra value.
     */
    public void initialize(String dataPath, String contextFirst, String contextSecond) {
        initialise(dataPath, contextFirst, null, contextSecond);
    }

    public synchronized String getDataPath() {
        return dataPath;
    }

    public synchronized String getContextFirst() {
        return contextFirst;
    }

    public synchronized String getContextExtra() {
        return contextExtra;
    }

    public synchronized String getContextSecond() {
        return contextSecond;
    }
}

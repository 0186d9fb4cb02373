/*
 * Fixed relevance weights for searchable fields, available as a double or as an integer percentage
 * for local search.
 */
package com.lanladex.common.publik;

/**
 * Defines the weight of each searchable field.
 */
public enum EFieldWeights {
	
    OWNER(1.0),
    NAME(2.0),
    FOLDER_NAME(1.0),
    PATH(0.7),
    DESCRIPTION(0.8),
    TAGS(1.0),
    COMMENTS(0.1),
    COMMENT_AUTHORS(0.1),
    EXTRAS(0.9),
    FOUNDER(1.0),
    GROUP_NAME(1.0),
    GROUP_PATH(0.7),
    GROUP_FOLDER_NAME(1.0),
    CONTENT(0.1);
    
	
    private double weight;

    private EFieldWeights(double weight)
    {
        this.weight = weight;
    }
    
    public double getWeight()
    {
        return this.weight;
    }
    
    /**
     * Truncates weight times 100, so NAME gives 200 and OWNER gives 100.
     */
    public int getLocalSearchWeight()
    {
        return (int)(this.weight * 100);
    }
}

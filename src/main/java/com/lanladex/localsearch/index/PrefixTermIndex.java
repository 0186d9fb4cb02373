package com.lanladex.localsearch.index;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.publik.EFieldWeights;

import gnu.trove.TObjectIntHashMap;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import localsearch.ResultVisitor;

/**
 * Terms are indexed by prefix with a score value.
 */
public class PrefixTermIndex
{
	/**
	 * Sorted keys keep all terms that share a prefix next to each other, which visitPrefix relies
	 * on.
	 */
	private TreeMap termMap;

	/**
	 * Creates an empty index.
	 */
	public PrefixTermIndex()
	{
		this.termMap=new TreeMap();
	}


	/**
	 * Add a new term to the bucket
	 * @param term The word
	 * @param value The ElementLink
	 * @param efw the field weights
	 */
	public synchronized void add ( String  term, ElementLink value, EFieldWeights efw )
	{
		//Termmap values are TObjectIntHashMaps of links to ranks.
		TObjectIntHashMap elements= (TObjectIntHashMap) this.termMap.get(term);
		if (elements==null)
		{
			elements=new TObjectIntHashMap(2);
		}
		
		int localSearchWeight = efw.getLocalSearchWeight();
		// Adding the same link again under a term adds to its rank. For example, weights 3 and
		// then 5 give rank 8.
		elements.adjustOrPutValue(value,localSearchWeight,localSearchWeight);
		// Needed when the map was just created; putting back an existing map is harmless.
		this.termMap.put(term,elements);
	}

	
	/**
	 * Find all links that match the prefix and execute the result visitor on them.
	 * @param prefix A string prefix.
	 * @param resultVisitor the visitor called for each link and its rank
	 */
	public synchronized void visitPrefix(ResultVisitor resultVisitor, String prefix)
	{
		// tailMap starts at the first term not below the prefix, and the loop stops at the first
		// term that lacks it. For example, prefix "ca" visits "car" and "cat" and stops at "cb".
		// An empty prefix visits every term.
		for (Iterator iter = termMap.tailMap(prefix).entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry element = (Map.Entry) iter.next();
			String key=(String)element.getKey();
			if (!key.startsWith(prefix)) break;
			
			TObjectIntHashMap elements = (TObjectIntHashMap) element.getValue();
			// A link stored under several matching terms is visited once per term.
			elements.forEachEntry(resultVisitor);
		}
	}


	
}

/*
 * Estimates how reliably a content item can be rebuilt from its fragments when requiredCount of
 * them are needed. Fragments are counted per server bucket through HashBucketCounter and weighted
 * by ServerWeights availability to give an expected count and a success probability. Both values
 * are cached and recomputed only when the node table version or the fragment list's mod count
 * changes. countRedundantServers counts, by address, how many servers could be lost while enough
 * fragments remain.
 */
package app.transfer;

import app.backup.NodeTable;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.addresses.PartitionedServerInfo;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.ServerWeights;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.NormalProbability;
import config.LocalTestConfig;
import fragments.FragmentList;

import gnu.trove.TObjectIntHashMap;
import gnu.trove.TObjectIntIterator;

public class PeerAvailability {
  
  private int requiredCount;
  private double successProbability;
  private int cachedVersion;
  private int cachedCount;
  private double expectedSuccesses;
  private FragmentList fragments;
  private NodeTable nodeTable;
  HashKey key;
  
  public PeerAvailability(NodeTable nodeTable, HashKey k, FragmentList fragmentList, FragmentationParameters param) {
    assert (fragmentList != null);
    fragments = fragmentList;
    requiredCount = param.getM();
    this.nodeTable = nodeTable;
    key = k;
    // -1 marks nothing as cached, so the first query recomputes unless both live counters also
    // equal -1.
    cachedVersion = -1;
    cachedCount = -1;
  }
  
  public boolean isComplete() {
    return (fragments.getAvailableCount() >= requiredCount);
  }
  
  public boolean isNearlyAvailable() {
    // Thresholds scale with requiredCount: with 10 required, nearly available needs an expected 11
    // and safely available needs 12.
    return (getExpectedSuccesses() >= (1.1 * requiredCount));
  }
  
  public boolean isSafelyAvailable() {
    return (getExpectedSuccesses() >= (1.2 * requiredCount));
  }
  
  public int countRedundantServers() {
    PartitionedServerInfo partitioning = ((PartitionedServerInfo) ServerInfoManager.getInstance().getServerInfo(EServerType.FRAGMENT));
    if (partitioning.hasAddresses() && !LocalTestConfig.isActive()) {
      TObjectIntHashMap counter = new TObjectIntHashMap();
      fragments.forEachFragment(new AddressCounter(this, partitioning, counter));
      // Example: 10 available, 6 required, per-address counts 3, 2, 1. The first pass removes 3
      // and leaves 1; the second removes 2 and leaves -1, so redundancy ends at 1. It starts at -1
      // because the pass that exhausts the spares is counted too, and an incomplete item returns
      // -1.
      int redundancy = -1;
      int remaining = (fragments.getAvailableCount() - requiredCount);
      // take servers away one by one until the spare fragments are used up
      while (remaining >= 0) {
        int maxVal = takeBestServer(counter, remaining);
        remaining = remaining - maxVal;
        redundancy++;
      }
      return redundancy;
    }
    return (fragments.getAvailableCount() - requiredCount);
  }
  
  /**
   * Returns and removes the largest count seen, stopping early as soon as that count exceeds
   * limit, because such a server alone uses up the spares.
   */
  private int takeBestServer(TObjectIntHashMap counts, int limit) {
    TObjectIntIterator iter = counts.iterator();
    IpAddress key = null;
    int value = 0;
    while (iter.hasNext()) {
      iter.advance();
      if (iter.value() > value) {
        value = iter.value();
        key = ((IpAddress) iter.key());
      }
      if (value > limit) {
        break;
      }
    }
    assert (key != null);
    counts.remove(key);
    return value;
  }
  
  private double getSuccessProbability() {
    update();
    return successProbability;
  }
  
  public double getExpectedSuccesses() {
    update();
    return expectedSuccesses;
  }
  
  private void update() {
    int serverVersion = nodeTable.getVersion();
    int currentVersion = fragments.getModCount();
    boolean versionChanged = ((serverVersion != cachedVersion) || (currentVersion != cachedCount));
    if (versionChanged) {
      successProbability = computeSuccessProbability();
      expectedSuccesses = computeExpectedSuccesses();
      cachedVersion = serverVersion;
      cachedCount = currentVersion;
    }
  }
  
  /**
   * Sum of availability over all fragments, the same value as the mean in
   * computeSuccessProbability.
   */
  private double computeExpectedSuccesses() {
    double sum = 0;
    int[] counts = countPerServer(fragments, nodeTable);
    for (int i = 0; i < counts.length; i++) {
      double availability = ServerWeights.getAvailability(i);
      for (int j = 0; j < counts[i]; j++) {
        sum = (sum + availability);
      }
    }
    return sum;
  }
  
  private double computeSuccessProbability() {
    if (fragments.getTotalCount() < requiredCount) {
      return 0;
    }
    int serverCount = ServerWeights.getServerCount();
    int[] counts = countPerServer(fragments, nodeTable);
    // With one fragment needed, the item is lost only if every fragment's server is down: two
    // fragments at availability 0.9 give 1 - 0.1 × 0.1 = 0.99.
    if (requiredCount == 1) {
      double failure = 1.0;
      for (int i = 0; i < counts.length; i++) {
        double availability = ServerWeights.getAvailability(i);
        for (int j = 0; j < counts[i]; j++) {
          failure = (failure * (1.0 - availability));
        }
      }
      return (1 - failure);
    }
    // normal approximation of the number of reachable fragments
    double mean = 0;
    double variance = 0;
    for (int i = 0; i < serverCount; i++) {
      double availability = ServerWeights.getAvailability(i);
      mean += (counts[i] * availability);
      variance += (counts[i] * availability * (1.0 - availability));
    }
    // One minus the normal distribution function at requiredCount, using the mean and the square
    // root of the variance.
    return (1 - NormalProbability.normalCdf(mean, Math.sqrt(variance), requiredCount));
  }
  
  private int[] countPerServer(FragmentList fragmentList, NodeTable nodeTable) {
    int serverCount = ServerWeights.getServerCount();
    int[] counts = new int[serverCount];
    fragmentList.forEachFragment(new HashBucketCounter(this, nodeTable, counts));
    return counts;
  }
  
  public boolean hasEnoughWithDelay(int delay) {
    // delay is halved by integer division: a delay of 9 adds 4, so a complete item then needs 8
    // redundant servers.
    return (isComplete() && (((delay / 2) + countRedundantServers()) >= 12));
  }
  
  public boolean isSafeForDelay(int delay) {
    return isSafelyAvailable();
  }
  
  public NodeTable getNodeTable() {
    return nodeTable;
  }
  
  @Override
  public String toString() {
    if (nodeTable == null) {
      // Without a node table no probability is computed; otherwise the success probability is
      // shown as a percentage with 5 digits.
      return "???";
    }
    int digits = 5;
    return FormatUtils.formatPercent(getSuccessProbability(), digits);
  }
}

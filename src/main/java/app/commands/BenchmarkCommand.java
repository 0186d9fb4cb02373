/*
 * Runs erasure-coding and crypto benchmarks chosen by the arguments and writes all results to the
 * given stream. One argument picks a suite, exactly three arguments run a single erasure
 * benchmark, and anything else prints usage.
 */
package app.commands;

import benchmark.CryptoBenchmark;
import command.TextCommand;
import fec.bench.FecBenchmark;

import java.io.PrintStream;

/**
 * Runs benchmarks and prints the results.
 */
class BenchmarkCommand extends TextCommand {

    final ApiCommands apiCommands;

    BenchmarkCommand(ApiCommands apiCommands) {
        this.apiCommands = apiCommands;
    }

    @Override
    public void executeOld(PrintStream out, String[] args) {
        // Matching ignores case, so "ALL" also works; the erasure suite runs first with 100, then
        // the crypto suite.
        if(args.length == 1 && args[0].equalsIgnoreCase("all")) {
            new FecBenchmark(out).runAllBenchmarks(100);
            new CryptoBenchmark(out).runAllBenchmarks();
        } else if(args.length == 1 && args[0].equalsIgnoreCase("crypto")) {
            new CryptoBenchmark(out).runAllBenchmarks();
        } else if(args.length == 1 && args[0].equalsIgnoreCase("erasure")) {
            new FecBenchmark(out).runAllBenchmarks(100);
        } else if(args.length == 3) {
            FecBenchmark bench = new FecBenchmark(out);
            int size;
            try {
                size = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                // A non-numeric K is reported as a problem.
                apiCommands.printError(out, e);
                return;
            }
            // parseBoolean gives true only for "true" in any case; any other word, such as "yes",
            // selects the 16-bit path.
            boolean is8bit = Boolean.parseBoolean(args[2]);
            if (is8bit) {
                // Each width is run twice with 10, once with true and once with false as the last
                // argument.
                bench.benchmarkEncode8Bit(size, 10, true);
                bench.benchmarkEncode8Bit(size, 10, false);
            } else {
                bench.benchmarkEncode16Bit(size, 10, true);
                bench.benchmarkEncode16Bit(size, 10, false);
            }
        } else {
            out.println("Usage 1: benchmark all | crypto | erasure");
            out.println("Runs all available tests, can take a while (up to a minutes)");
            out.println("Usage 2: benchmark erasure K 8BIT");
            out.println("Benchmarks erasure coding throughput using an erasure code with K base packets.");
            out.println("Set 8BIT to true or false. The 8BIT algorithm is faster but limited to a redundancy of 256/K.");
        }
    }
}

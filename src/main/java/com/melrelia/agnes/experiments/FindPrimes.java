/*
 * Times several ways of finding the first NUM_PRIMES primes and prints each one's elapsed
 * milliseconds and the last prime found. main runs the array, six-neighbour and sieve methods in
 * turn; trialDivisionWithList is not called from main. Each method builds its own table and shares
 * no state.
 */
package com.melrelia.agnes.experiments;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class FindPrimes {

    public final static int NUM_PRIMES = 1000000;
    
    public static void main(String[] args) {
        trialDivisionWithArray();
        trialDivisionOfSixKNeighbours();
        kaihh();
    }

    /**
     * Tests odd numbers from 3 upward against the primes found so far, up to the candidate's
     * square root, so 2 is the only even entry.
     */
    public static void trialDivisionWithList() {
        long start = System.currentTimeMillis();

        List<Long> primes = new ArrayList<Long>(NUM_PRIMES);
        primes.add(2L);
        
        long range = 3;
        while (primes.size() < NUM_PRIMES) {
            // For 49 the bound is 7, which divides it; for 3 the bound is 1 and 2 already exceeds
            // it.
            int highest = (int) Math.sqrt(range);
            boolean prime = true;
            for (long p : primes) {
                if (p > highest) {
                    break;
                }
                if (range % p == 0) {
                    prime = false;
                    break;
                }
            }
            if (prime) {
                primes.add(range);
            }
            range += 2l;
        }
        
        long end = System.currentTimeMillis();
        System.out.println("Ags1 v1 took " + (end - start) + "ms " +
            "and found highest prime: " + primes.get(NUM_PRIMES - 1));
    }

    public static void trialDivisionWithArray() {
        int countPrimes;

        long start = System.currentTimeMillis();

        int[] primes = new int[NUM_PRIMES];
        
        primes[0] = 2;
        countPrimes = 1;
        
        int range = 3;
        while (countPrimes < NUM_PRIMES) {
            int highest = (int) Math.sqrt(range);
            boolean prime = true;
            for (int p : primes) {
                // Zero marks the unfilled tail of the array, ending the scan after the last prime
                // found.
                if (p > highest || p == 0) {
                    break;
                }
                if (range % p == 0) {
                    prime = false;
                    break;
                }
            }
            if (prime) {
                primes[countPrimes++] = range;
            }
            range += 2;
        }
        long end = System.currentTimeMillis();
        System.out.println("Ags1 v2 took " + (end - start) + "ms " +
            "and found highest prime: " + primes[primes.length-1]);
    }

    /**
     * Every prime above 3 has the form 6k±1, so each pass tests range-1 and range+1 together
     * against stored primes from 5 upward, as neither is divisible by 2 or 3.
     */
    public static void trialDivisionOfSixKNeighbours() {
        int countPrimes;

        long start = System.currentTimeMillis();

        // One spare slot, because the last pass can add two primes when only one was needed; the
        // NUM_PRIMES-th prime then sits at length-2.
        int[] primes = new int[NUM_PRIMES + 1];
        
        primes[0] = 2;
        primes[1] = 3;
        countPrimes = 2;
        
        // Candidates are checked in pairs around multiples of six
        int range = 6;
        while (countPrimes < NUM_PRIMES) {
            boolean addRangeMinus = true;
            boolean addRangePlus = true;
            int remain = 2;
            int highest = (int) Math.sqrt(range);
            for (int i = 2; i < NUM_PRIMES; i++) {
                int p = primes[i];
                // The bound is highest+1 because range+1 can need a larger divisor: at range 24
                // highest is 4, yet 5 is tried and 24 % 5 = 4 rejects 25.
                if (p > highest+1 || p == 0) {
                    break;
                }
                // rem == 1 means p divides range-1; rem+1 == p means p divides range+1. remain
                // counts candidates not yet rejected.
                int rem = range % p;
                if (addRangePlus && (rem + 1) == p) {
                    addRangePlus = false;
                    remain--;
                }
                if (addRangeMinus && rem == 1) {
                    addRangeMinus = false;
                    remain--;
                }
                if (remain == 0) {
                    break;
                }
            }
            if (addRangeMinus) {
                primes[countPrimes++] = range-1;
            }
            if (addRangePlus) {
                primes[countPrimes++] = range+1;
            }
            range += 6;
        }
        long end = System.currentTimeMillis();
        System.out.println("Ags1 v6 took " + (end - start) + "ms " +
            "and found highest prime: " + primes[primes.length - 2]);    
    }


    public static void kaihh() {
        long start = System.currentTimeMillis();

        int[] primes = new int[NUM_PRIMES];
        int pptr = 0;
        int n;

        // Sieve of Eratosthenes over a range large enough for NUM_PRIMES primes
        n=(int)(1.25506E6*Math.log(NUM_PRIMES));
        BitSet primesChecker=new BitSet(n);
        // toIndex is exclusive, so bits 2 to n-2 start set and 0 and 1 are never prime.
        primesChecker.set(2, n-1, true);

        for(int p=2,max=(int)Math.sqrt(n);p<=max;p++) {
            if(primesChecker.get(p)) {
                // Starts at p*p since smaller multiples of p have a smaller prime factor and are
                // already cleared.
                for(int i=p*p;i<=n;i+=p) {
                    primesChecker.set(i, false);
                }
            }
        }

        int count=1;
        int read=2;

        // count starts at 1 and runs while at most NUM_PRIMES, so exactly NUM_PRIMES primes fill
        // the array.
        while(count<=NUM_PRIMES) {
            if(primesChecker.get(read)) {
                primes[pptr++]=read;
                count++;
            }
            read++;
        }
        long end = System.currentTimeMillis();
        System.out.println("KaiHH method took " + (end - start) + "ms " +
            "and found highest prime: " + primes[primes.length-1]);
    }

}

package com.melrelia.agnes.vangard.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class SettlementAllocator {
    private static final Random random = new Random();

    /**
     * Plans about 25 settlements on a 10x10 grid of 1000-unit cells, then forms four nations
     * around the corners and centre.
     */
    public static ArrayList<SettlementPlan> plantSettlements() {
        ArrayList<SettlementPlan> listOfSettlementPlans = new ArrayList<>();

        //we'll use this to help control scattering the settlements
        double settlements[] = new double[100];
        for (int i = 0; i < 100; i++) {
            settlements[i] = random.nextDouble();
        }
        double threshold = getThreshold(settlements);
        generateSettlements(listOfSettlementPlans, settlements, threshold);

        // -- nation part of SettlementAllocator
        int[] coords = {1000, 1000, 9000, 1000, 9000, 9000, 1000, 9000, 5000, 5000};
        int i = 0;
        List<Nation> nations = new ArrayList<>();
        for (int nationId : new int[]{1, 2, 3, 4}) {
            //get the base nation
            Nation nation = new Nation();

            //set nation capital to closest settlement to these coordinates
            List<SettlementPlan> secondChoices = findClosest(coords[i++], coords[i++], listOfSettlementPlans);
            // The nearest settlement not yet in a nation; throws if no settlement qualifies.
            SettlementPlan capital = secondChoices.stream().filter(plan -> plan.nationId == 0).findFirst().get();
            nation.capital = capital;
            capital.radius = 11;
            capital.nationId = nationId;

            List<SettlementPlan> nationMembers = new ArrayList<>();
            //set the provinces to closest settlements to the capital
            List<SettlementPlan> provinces = findClosest(capital.x, capital.y, listOfSettlementPlans);

            //cap the nation at three to six provinces
            int max = 3 + random.nextInt(4);
            for (SettlementPlan province : provinces) {
                // Nations are filled in order 1 to 4, so earlier nations take the contested
                // settlements.
                if (province.nationId != 0) {
                    //already included in a nation, so exclude from others
                    continue;
                }
                //not in a nation, so include into this one
                province.nationId = nationId;
                province.radius = 4;
                nationMembers.add(province);
                if (nationMembers.size() >= max) {
                    break;
                }
            }

            //set the earls to be smaller towns in the outer reaches.
            SettlementPlan earl1 = nationMembers.get(nationMembers.size() - 2);
            // Index size-2 of the distance list from earl1, which leaves earl1 itself out, is
            // among the members farthest from earl1.
            SettlementPlan earl2 = findClosest(earl1.x, earl1.y, nationMembers).get(nationMembers.size() - 2);
            earl1.radius = 7;
            earl2.radius = 7;
            nation.earldoms.add(earl1);
            nation.earldoms.add(earl2);

            //add the list
            nation.settlementPlans.addAll(nationMembers);
            nation.settlementPlans.remove(earl1);
            nation.settlementPlans.remove(earl2);

            //connect the settlements together by paths (roads)
            List<SettlementPlan> core = new ArrayList<>();
            core.add(capital);
            List<SettlementPlan> remainder = new ArrayList<>();
            remainder.addAll(nationMembers);
            // Grows a tree from the capital: each pass links the remaining member nearest to any
            // linked settlement, so every member gets one neighbour.
            while (!remainder.isEmpty()) {
                Map.Entry<Double, SettlementPair> me = findClosest(remainder, core);
                SettlementPair sp = me.getValue();
                remainder.remove(sp.a);
                core.add(sp.a);
                sp.a.neighbors.add(sp.b);
            }
        }
        return listOfSettlementPlans;
    }

    private static void generateSettlements(ArrayList<SettlementPlan> listOfSettlementPlans, double[] settlements, double threshold) {
        for (int i = 0; i < 100; i++) {
            if (settlements[i] < threshold) {
                //create new settlement plan for this location
                SettlementPlan s = new SettlementPlan();
                listOfSettlementPlans.add(s);

                //set the coordinates
                int tens = i / 10;
                // Cell i maps to column i/10 and row i%10; e.g. i=37 gives x in 3250-3749 and y in
                // 7250-7749, keeping settlements at least 500 apart.
                s.x = 250 + random.nextInt(500) + 1000 * (tens);
                s.y = 250 + random.nextInt(500) + 1000 * (i - (tens * 10));
                s.radius = 4;//we'll start with a small radius and see where we are at.
                s.nationId = 0;
            }
        }
        System.out.println("listOfSettlements" + listOfSettlementPlans.size());
    }

    /**
     * Searches for a cutoff that passes about 25 of the 100 random values, in steps of 0.05 that
     * halve and flip sign when the count overshoots. Gives up after 16 rounds and returns the last
     * threshold even if the count differs.
     */
    private static double getThreshold(double[] settlements) {
        double threshold = 0.5;
        int n;
        double adderizer = 0.0;//we'll use this to change threshold in steps
        int targetSettlements = 25;
        int breakout = 16;
        for (n = 0; n != targetSettlements && breakout > 0; ) {
            breakout -= 1;
            n = 0;
            for (double settlement : settlements) {
                n = (settlement < threshold) ? n + 1 : n;
            }
            //if too few settlements
            if (n < targetSettlements && adderizer < 0) {
                adderizer *= -0.5;
            }
            //if too many settlements
            else if (n > targetSettlements && adderizer > 0) {
                adderizer *= -0.5;
            } else if (n < targetSettlements && adderizer == 0) {
                adderizer = .05;
            } else if (n > targetSettlements && adderizer == 0) {
                adderizer = -.05;
            }
            //adjust the threshold
            if (n != targetSettlements) {
                threshold += adderizer;
            }
        }
        System.out.println(n + " settlement at threshold " + threshold);
        return threshold;
    }

    /**
     * Returns settlements sorted by squared distance. Ties share a TreeMap key so only one is
     * kept, and zero-distance matches are dropped.
     */
    private static List<SettlementPlan> findClosest(int x, int y, List<SettlementPlan> settlementPlans) {
        TreeMap<Double, SettlementPlan> result = new TreeMap<>();
        for (SettlementPlan s : settlementPlans) {
            // Int arithmetic: squared offsets stay well within int range for coordinates up to
            // 10000.
            double distance = ((s.x - x) * (s.x - x)) + ((s.y - y) * (s.y - y));
            if (distance > 0) {
                result.put(distance, s);
            }
        }
        return new ArrayList<>(result.values());
    }

    /**
     * Returns the unlinked settlement closest to any linked one, keyed by squared distance; a.b is
     * its nearest linked settlement.
     */
    private static Map.Entry<Double, SettlementPair> findClosest(List<SettlementPlan> toAdd, List<SettlementPlan> added) {
        TreeMap<Double, SettlementPair> result = new TreeMap<>();
        for (SettlementPlan a : toAdd) {
            TreeMap<Double, SettlementPlan> temp = new TreeMap<>();
            for (SettlementPlan s : added) {
                double distance = ((s.x - a.x) * (s.x - a.x)) + ((s.y - a.y) * (s.y - a.y));
                if (distance > 0) {
                    temp.put(distance, s);
                }
            }
            // Throws if every linked settlement sits at the same spot as a.
            Map.Entry<Double, SettlementPlan> next = temp.entrySet().iterator().next();
            SettlementPair sp = new SettlementPair();
            sp.a = a;
            sp.b = next.getValue();
            result.put(next.getKey(), sp);
        }
        return result.entrySet().iterator().next();
    }

    public static class PathPoint {
        public PathPoint n;
        public PathPoint s;
        public PathPoint e;
        public PathPoint w;
        public double x;
        public double y;

        /**
         * Links back to the previous hop on the side facing it; direction {1,0} heading east
         * stores it as w.
         */
        public PathPoint(PathPoint previousHop, double x, double y, int[] direction) {
            if (direction[0] == -1) {
                //set the previous hop as going east
                e = previousHop;
            } else if (direction[0] == 1) {
                //set the previous hop as going west
                w = previousHop;
            } else if (direction[1] == -1) {
                //set the previous hop as going north
                n = previousHop;
            } else if (direction[1] == 1) {
                //set the previous hop as going south
                s = previousHop;
            }
            this.x = x;
            this.y = y;
        }

        public PathPoint() {
        }
    }

    public static class SettlementPlan {
        public int x, y;
        public List<SettlementPlan> neighbors = new ArrayList<>();
        public int nationId;

        public int radius;
        private int spacing = -200;

        /**
         * Four slots around the centre at offsets of 15.
         */
        private ArrayList<double[]> corePlots = new ArrayList<double[]>() {
            {
                add(new double[]{-15, 15});
                add(new double[]{-15, -15});
                add(new double[]{15, -15});
                add(new double[]{15, 15});
            }
        };
        private List<double[]> plots = new ArrayList<>();
        private PathPoint paths = new PathPoint();
        /**
         * Candidate plot offsets out along four arms; selectPlot takes entries from near the
         * front, so inner rings go first.
         */
        private double[][] plotsArr = {
            {-35, -15}, {-35, 15}, {-15, -35}, {-15, 35}, {15, -35}, {15, 35}, {35, -15}, {35, 15},
            {-55, -15}, {-55, 15}, {-15, -55}, {-15, 55}, {15, -55}, {15, 55}, {55, -15}, {55, 15},
            {-75, -15}, {-75, 15}, {-15, -75}, {-15, 75}, {15, -75}, {15, 75}, {75, -15}, {75, 15},
            {-95, -15}, {-95, 15}, {-15, -95}, {-15, 95}, {15, -95}, {15, 95}, {95, -15}, {95, 15},
            {-115, -15}, {-115, 15}, {-15, -115}, {-15, 115}, {15, -115}, {15, 115}, {115, -15}, {115, 15}
        };


        public SettlementPlan() {
            //add the candidate plots to the plots list
            for (double[] doubles : plotsArr) {
                plots.add(doubles);
            }

            //build the paths in a way that they go out into 4 different directions
            int[][] directions = new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
            for (int[] direction : directions) {
                //track the last end
                PathPoint lastNode = paths;
                //go out on each direction 6 times, connect up points
                for (int i = 1; i < 7; i++) {
                    double x, y;
                    x = (10 * i * direction[0]) + wander(direction[0]);
                    y = (10 * i * direction[1]) + wander(direction[1]);
                    lastNode = new PathPoint(lastNode, x, y, direction);
                }
            }
        }

        private double wander(int i) {
            //wander around for the paths
            return (i == 0) ? (1.5 - (random.nextDouble() * (3))) : 0;
        }

        public double[] selectCorePlot() {
            // Picks at random from the first 10 remaining entries; throws once the list is empty.
            int bound = Math.min(corePlots.size(), 10);
            return corePlots.remove(random.nextInt(bound));
        }

        public double[] selectPlot() {
            int bound = Math.min(plots.size(), 10);
            return plots.remove(random.nextInt(bound));
        }
    }

    public static class Nation {
        public SettlementPlan capital;
        public List<SettlementPlan> earldoms = new ArrayList<>();
        public List<SettlementPlan> settlementPlans = new ArrayList<>();
    }

    public static class SettlementPair {
        public SettlementPlan a, b;
    }
}

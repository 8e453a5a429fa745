/*
 * Picks random Norse-style given names and honorifics from fixed arrays, each call independent of
 * the others. main demonstrates it by printing names with a second name turned into an "sson" or
 * "sdottir" patronymic.
 */
package com.melrelia.agnes.vangard.critters.naming;

import java.util.Random;

public class NameGenerator {

	public String getMaleName() {
		// Uniform pick over the array, so a name listed twice, such as Einar, comes up twice as
		// often.
		return maleName[random.nextInt(maleName.length)];
	}
	public String getFemaleName() {
		return femaleName[random.nextInt(femaleName.length)];
	}
	public String getHonorific() {
		return honorific[random.nextInt(honorific.length)];
	}

	/**
	 * Prints seven male and eight female sample names to standard output, each as a given name
	 * followed by a patronymic built from another random name.
	 */
	public static void main(String[] args) {
		NameGenerator ng = new NameGenerator();
		System.out.println(ng.getMaleName() + " " + ng.getMaleName() + "sson");
		System.out.println(ng.getMaleName() + " " + ng.getMaleName() + "sson");
		System.out.println(ng.getMaleName() + " " + ng.getMaleName() + "sson");
		System.out.println(ng.getMaleName() + " " + ng.getMaleName() + "sson");
		System.out.println(ng.getMaleName() + " " + ng.getMaleName() + "sson");
		System.out.println(ng.getMaleName() + " " + ng.getMaleName() + "sson");
		System.out.println(ng.getMaleName() + " " + ng.getMaleName() + "sson");

		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");
		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");
		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");
		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");
		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");
		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");
		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");
		System.out.println(ng.getFemaleName() + " " + ng.getFemaleName() + "sdottir");

	}

	/**
	 * Unseeded, so each generator gives a different sequence on every run.
	 */
	private Random random = new Random();

	private static final String[] honorific = new String[]{
			"Hairy-Breeks", "Buttered-Bread", "The Red", "The White", "The Black", "Grey-Cloak", "Black-Cloak", "Fiddle"};

	private static final String[] maleName = new String[]{
			"Ragnar", "Njal", "Bjorn", "Kari", "Ulf", "Thor", "Fornjot", "Hler", "Logi",
			"Frosti", "Snaer", "Thorri", "Nor", "Gor", "Sokni", "Hrolf", "Heiti", "Beiti", "Sveidi", "Halfdan", "Eyestein",
			"Rognvald", "Harald", "Ivar", "Sigurd", "Thorstein", "Olaf", "Guthorm", "Hallad",
			"Thorrir", "Kalf", "Hrolaug", "Einar", "Gudrod", "Eirik", "Hakon", "Einar", "Arnkel",
			"Erlend", "Thorfinn", "Arnfinn", "Havard", "Hlodvir", "Ljot", "Skuli", "Hvelp",
			"Hundi", "Sigtrygg", "Brusi", "Glum", "Ragi", "Skarp-Hedin", "Thorgrim", "Valgard"
	};

	private static final String[] femaleName = new String[]{
			"Goi", "Ragnhild", "Unn", "Alof", "Gunnhild", "Thorhild", "Gyda", "Gerda", "Thorgerd",
			"Hallgerd", "Hrafnhild", "Arngunn", "Thorgunn", "Bergthora", "Aud", "Jorunn", "Helga", "Thorhalla",
			"Rannveig", "Asgerd", "Gudfinna"
	};
}

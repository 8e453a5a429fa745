/*
 * Holds one output image's file name and the converter that turns a photosite amplitude into a
 * pixel signal, plus the image and raster attached before writing. The image and raster stay null
 * until their setters run; CcdToImage.noiseToImage sets both before drawing.
 */
package com.melrelia.agnes.experiments;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class ImageFile {
    private String fileName;
    private BufferedImage bufferedImage;
    private WritableRaster writableRaster;
    private Converter converter;

    public ImageFile(String fileName, Converter converter) {
        this.fileName = fileName;
        this.converter = converter;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Hands all three values to the converter unchanged; CcdToImage passes signal power as
     * parameter1 and signal maximum as parameter2.
     */
    public double convert(double amplitude, double parameter1, double parameter2) {
        return converter.convert(amplitude, parameter1, parameter2);
    }

    public void setBufferedImage(BufferedImage bufferedImage) {
        this.bufferedImage = bufferedImage;
    }

    public void setWritableRaster(WritableRaster writableRaster) {
        this.writableRaster = writableRaster;
    }

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    public WritableRaster getWritableRaster() {
        return writableRaster;
    }

    public static interface Converter {
        public double convert(double amplitude, double parameter1, double parameter2);
    }
}

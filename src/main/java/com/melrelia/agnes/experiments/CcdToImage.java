/*
 * Renders a two-dimensional grid of photosite amplitudes into one image per ImageFile, each
 * through that file's own converter, and writes every image to the output folder. A first pass
 * gives each ImageFile a new BufferedImage and a separate raster. The nested loop then fills every
 * raster pixel by pixel, and a last pass copies each raster into its image and writes it. The
 * counter field persists across calls and is appended to each file name.
 */
package com.melrelia.agnes.experiments;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class CcdToImage {

    /**
     * Advances only after every image of a call is written, so the first call writes for example
     * name1.png and the next name2.png; an IOException leaves it unchanged.
     */
    private int counter = 1;

    public void noiseToImage(ImageFile[] imageFiles, TelescopeSimulator.Photosite[][] noise, double signalMax, 
            double signalPower, String formatName, File outFolder) {

        try {
            // Width comes from the first array index and height from the second, as pixels read
            // noise[x][y].
            int width = noise.length;
            // An empty noise array fails here with ArrayIndexOutOfBoundsException.
            int height = noise[0].length;
            // generate an image
            for (ImageFile imageFile : imageFiles) {
                BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                // The raster is created apart from the image, so pixels set on it reach the image
                // only through setData below.
                WritableRaster raster = img.getRaster().createCompatibleWritableRaster();
                imageFile.setBufferedImage(img);
                imageFile.setWritableRaster(raster);
            }
            for( int x=0; x < width; x++)
            {
                for( int y=0; y < height; y++)
                {
                    for (ImageFile imageFile : imageFiles) {
                        double signal = imageFile.convert(noise[x][y].amplitude(), signalPower, signalMax);
                        int[] value = getValue(signal);
                        imageFile.getWritableRaster().setPixel(x, y, value);
                    }
                }
            }
            for (ImageFile imageFile : imageFiles) {
                imageFile.getBufferedImage().setData(imageFile.getWritableRaster());
                ImageIO.write(imageFile.getBufferedImage(), formatName, new File(outFolder, imageFile.getFileName() + counter + "." + formatName.toLowerCase()));
            }
            counter++;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Scales and truncates the signal to a 0–255 level, e.g. 0.5 gives 127, and uses the same
     * level in every channel, so images come out grey.
     */
    private int[] getValue(double signal) {
        int r = (int) (255 * signal);
        int g = (int) (255 * signal);
        int b = (int) (255 * signal);
        int a = (int) (255 * signal);
        return new int[]{r, g, b, a};
    }
}

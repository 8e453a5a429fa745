/*
 * Simulates the diffraction pattern of a paraboloidal mirror with a central obstruction and a
 * cross of vanes by adding up sine waves of one wavelength at every photosite of a square
 * focal-plane grid. Each wave travels from a jittered point in the aperture, first to the mirror
 * and then to the photosite. simulate drives each pass. It refills the static wavefront and optic
 * lists, then scans a one-dimensional resolution line on the calling thread and the grid through
 * ParallelScanner tasks. Mirrored halves are copied by reflection, and skipped photosites are
 * filled by interpolate. The pass ends by writing the samples, the first-minimum radius and the
 * encircled-power figures gathered in the shared analysis buffer.
 */
package com.melrelia.agnes.experiments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TelescopeSimulator
{
    /**
     * Used both as the pool size and as the row stride of the scanners, so thread n scans rows n,
     * n+5, n+10 and so on.
     */
    private static final int THREADS = 5;
    private static final double RADIANS_TO_DEGREES = 180d /Math.PI;
    public static final double NM = 9.999999999999999e-10;
    /**
     * In meters, like every coordinate here, so a path length can be taken modulo it directly.
     */
    public static final double WAVELENGTH_GREEN = 5.099999999999999e-07;

    /**
     * The fixed seed makes repeated runs with the same parameters produce the same jittered sample
     * points, while each pass of the same run draws fresh offsets.
     */
    public static Random R = new Random(12345678);
    /**
     * wavefront and optic are parallel lists: index j pairs a start point on the incoming plane
     * with the mirror point straight below it. The scanner threads read these static fields, so
     * they must be filled before the scanners run.
     */
    public static List<Point> wavefront = new ArrayList<Point>();
    public static List<Point> optic = new ArrayList<Point>();

    /**
     * Lengths are in meters; pixels is the width of the square grid, samples the number of grid
     * cells across the aperture, and subs the number of passes, each of which adds to the same
     * photosite sums and rewrites the outputs.
     */
    public static void simulate( double focalLength, double aperture, double centralObstructionDiameterRatio, double vaneWidth,
        double chipWidthArcSeconds, int pixels, int samples, int subs, boolean reflect1, boolean reflect2, ImageFile[] files,
        File outputFolderRoot, String scopeName )
            throws InterruptedException, IOException
    {
        // One pool per call; invokeAll reuses it for every pass and it is shut down after the last
        // one.
        ExecutorService executorService = Executors.newFixedThreadPool( THREADS );
        long begin = System.nanoTime();
        File outputFolder = new File( outputFolderRoot, scopeName );
        outputFolder.mkdirs();

        CcdToImage img = new CcdToImage();
        Point focus = new Point( 0, 0, focalLength );

        // chip width in meters from arc seconds
        double arcSecondsPerPixel = chipWidthArcSeconds / pixels;
        // Small-angle conversion: dividing by RADIANS_TO_DEGREES turns degrees into radians, and
        // the division by 3600 turns arc seconds into degrees. Example: 60 arc seconds at f = 1 m
        // gives 60/3600 = 0.01667 degrees = 2.909e-4 rad, so the chip is 0.29 mm wide.
        double chipWidthMeters = arcSecondsPerPixel / RADIANS_TO_DEGREES * focalLength * pixels / 3600d;
        System.out.println( "Chip width in mm = " + ( chipWidthMeters * 1000 ) );

        // The first index steps along x and the second along y, and all photosites lie in the
        // focal plane z = f.
        Photosite[][] ccd = new Photosite[pixels][pixels];

        for ( int i = 0; i < pixels; i++ )
        {
            for ( int k = 0; k < pixels; k++ )
            {
                // Example with pixels = 100: i = 0 gives -w/2, i = 50 gives 0, and i = 99 gives
                // w/2 - w/100, so index pixels/2 sits on the optical axis.
                double x = focus.x - chipWidthMeters / 2 + chipWidthMeters * i / pixels;
                double y = focus.y - chipWidthMeters / 2 + chipWidthMeters * k / pixels;
                ccd[i][k] = new Photosite( x, y, focus.z );
            }
        }

        // Length is (int)(40 / aperture); an aperture of 0.2 m gives 200 points. An aperture above
        // 40 gives an empty array, and findResolution then fails reading element 0.
        Photosite[] resolutionFinder = new Photosite[(int) ( 40 / aperture )];
        // resolution finder line sample interval as a ratio of ccd width and height
        double metersPerTwoHundredthArcSecond = ( ( chipWidthMeters / chipWidthArcSeconds ) / 200 );

        // The line starts on the axis and runs along +x, one point per 0.005 arc seconds. This is
        // the same step findResolution adds per element, so its distances come out in arc seconds;
        // 200 points cover 1 arc second.
        for ( int i = 0; i < resolutionFinder.length; i++ )
        {
            double x = focus.x + i * metersPerTwoHundredthArcSecond;
            double y = focus.y;
            resolutionFinder[i] = new Photosite( x, y, focus.z );
        }

        // Offsets 0 to THREADS-1 with stride THREADS split the rows into disjoint sets, so no two
        // scanners add into the same photosite.
        Collection<Callable<Object>> scanners = new ArrayList<Callable<Object>>( THREADS );

        for ( int i = 0; i < THREADS; i++ )
        {
            scanners.add( new ParallelScanner( THREADS, i, pixels, ccd, reflect1, reflect2 ) );
        }

        long sampleCount = 0;
        // The grid has about samples × samples cells before the circle, obstruction and vane masks
        // remove some of them.
        double sampleSpacing = aperture / samples;
        double halfSampleSpacing = sampleSpacing / 2D;

        for ( int sub = 0; sub < subs; sub++ )
        {
            // The static fields are replaced, not cleared. Scanners read them when call runs, so
            // they see this pass's points.
            wavefront = new ArrayList<TelescopeSimulator.Point>();
            optic = new ArrayList<TelescopeSimulator.Point>();

            // Clearing calculated and the cached amplitude makes amplitude() refit for this pass.
            // samples are not cleared, so the sums build up over passes, in step with the
            // cumulative sampleCount.
            for ( Photosite p : resolutionFinder )
            {
                p.calculated = false;
                p.amplitudeSolution = -1;
            }

            for ( Photosite[] ps : ccd )
            {
                for ( Photosite p : ps )
                {
                    p.calculated = false;
                    p.amplitudeSolution = -1;
                }
            }

            System.out.println( "Image " + sub );

            for ( double x = 0 - aperture / 2; x < aperture / 2; x += sampleSpacing )
            {
                for ( double y = 0 - aperture / 2; y < aperture / 2; y += sampleSpacing )
                {
                    // jitter each sample randomly within its grid cell
                    double offsetX = sampleSpacing * R.nextDouble() - halfSampleSpacing;
                    double offsetY = sampleSpacing * R.nextDouble() - halfSampleSpacing;

                    double xActual = x + offsetX;
                    double yActual = y + offsetY;

                    // keeps it to a circle
                    if ( xActual * xActual + yActual * yActual > ( aperture / 2 ) * ( aperture / 2 ) )
                    {
                        continue;
                    }

                    // keep out of central obstruction
                    if ( xActual * xActual + yActual * yActual < ( aperture * centralObstructionDiameterRatio / 2 )
                            * ( aperture * centralObstructionDiameterRatio / 2 ) )
                    {
                        continue;
                    }

                    // keep out of spider vanes
                    if ( Math.abs( yActual ) < vaneWidth / 2 )
                    {
                        continue;
                    }
                    // Together with the previous test, this cuts a cross of width vaneWidth along
                    // both axes through the centre.
                    if ( Math.abs( xActual ) < vaneWidth / 2 )
                    {
                        continue;
                    }

                    //                    r2 = x  2 + y  2
                    //                    4f
                    // where: x = mirror point x-axis coordinate,
                    //        y = mirror point y-axis coordinate,
                    //        r = mirror radius,
                    //        f = focal length
                    Point start = new Point( xActual, yActual, focalLength * 2 );
                    // Depth of the paraboloid with its vertex at the origin and focus at (0,0,f);
                    // for f = 1 m and r = 0.1 m, z = 0.0025 m. The start point lies at 2f straight
                    // above, so start-to-mirror is 2f - z: a flat wavefront arriving along the
                    // axis.
                    double z =  ( xActual * xActual + yActual * yActual ) / ( 4D * focalLength );
                    Point incidence = new Point( xActual, yActual, z );
                    wavefront.add( start );
                    optic.add( incidence );
                }
            }

            // Cumulative over passes, like the photosite sums.
            sampleCount += wavefront.size();
            // Runs on this thread before the scanners; it covers every point of the line without
            // foveal skipping or mirroring.
            scanResolutionFinder( resolutionFinder );

            // Blocks until every scanner has finished. The returned futures are discarded, so an
            // exception inside a scanner is not rethrown here.
            executorService.invokeAll( scanners );

            // Must follow the scan and precede interpolate, so that mirrored positions already
            // count as calculated sources when gaps are filled.
            reflection( ccd, reflect1, reflect2 );
            interpolate( ccd );

            StringBuilder sb = new StringBuilder();
            sb.append( setupData( focalLength, aperture, centralObstructionDiameterRatio, vaneWidth, chipWidthArcSeconds,
                pixels, subs ) );

            // Column index mid is y = 0, so the loop walks along x through the centre. Each
            // amplitude() call fits and caches that photosite's value.
            int mid = (int)( pixels / 2D );
            double max = 0;
            double min = Double.MAX_VALUE;

            for ( int i = 0; i < pixels; i++ )
            {
                max = max > ccd[i][mid].amplitude() ? max : ccd[i][mid].amplitude();
                min = min < ccd[i][mid].amplitude() ? min : ccd[i][mid].amplitude();
            }

            // The buffer holds, in order: the setup header, one line of samples per photosite,
            // then the distance/amplitude lines of the resolution line.
            writeCcdToFile( ccd, sb );

            double minimumRadius = findResolution( resolutionFinder, sb );
            // N unit sines in phase add to amplitude N, so N squared is the peak power an ideal
            // focus would give; N = 1000 gives 1e6.
            double centralHeight = sampleCount * sampleCount;

            System.out.println( "SampleCount is " + sampleCount + " squared: " + centralHeight );
            System.out.println( "Resolution in arc seconds of " + scopeName + ": " + minimumRadius );
            analysePattern( ccd, mid, minimumRadius, arcSecondsPerPixel, centralHeight, outputFolder, scopeName, aperture, centralObstructionDiameterRatio, vaneWidth );

            // The file is opened without append, so after all passes it holds only the last pass's
            // data.
            FileOutputStream fos = new FileOutputStream( new File( outputFolder, "diffraction.data" ) );
            fos.write( sb.toString().getBytes() );
            fos.close();

            img.noiseToImage( files, ccd, max, min, "PNG", outputFolder );
        }

        long end = System.nanoTime();

        System.out.printf( "Took %.3fms.\n", ( end - begin ) / 1000_000d );
        executorService.shutdown();
    }

    /**
     * Static and shared by every call in the JVM; each analysePattern appends one row and rewrites
     * the whole CSV, so the file collects every scope and pass run so far.
     */
    final static StringBuilder analysis = new StringBuilder(
        "Scope,Aperture,Obstruction,Vane Width,Resolution,Scatter Power 10,Scatter Power 30,Scatter Amplitude 10,"
            + "Scatter Amplitude 30,0.5:10,1.0:10,1.5:10,2.0:10,0.5:20,1.0:20,1.5:20,2.0:20,0.5:30,1.0:30,1.5:30,2.0:30\r\n"
    );

    /**
     * Converts arc-second radii to pixel radii; at 0.5 arc seconds per pixel, a 1.0 arc-second
     * radius is 2 pixels. It then sums power over centred discs to get encircled-power ratios and
     * scatter figures.
     */
    private static void analysePattern( Photosite[][] ccd, int mid, double minimumRadius, double arcSecondsPerPixel,
        double centralHeight, File outputFolder, String scopeName, double aperture, double obstruction, double vanes ) throws IOException
    {
        double airyRadiusInPixels = minimumRadius / arcSecondsPerPixel;
        double radius0_5 = 0.5 / arcSecondsPerPixel;
        double radius1_0 = 1 / arcSecondsPerPixel;
        double radius1_5 = 1.5 / arcSecondsPerPixel;
        double radius2_0 = 2 / arcSecondsPerPixel;
        double radius10 = 10 / arcSecondsPerPixel;
        double radius20 = 20 / arcSecondsPerPixel;
        double radius30 = 30 / arcSecondsPerPixel;
        Integral disc0_5 = integrate( ccd, mid, radius0_5, null );
        Integral disc1_0 = integrate( ccd, mid, radius1_0, null );
        Integral disc1_5 = integrate( ccd, mid, radius1_5, null );
        Integral disc2_0 = integrate( ccd, mid, radius2_0, null );
        Integral disc10 = integrate( ccd, mid, radius10, null );
        Integral disc20 = integrate( ccd, mid, radius20, null );
        Integral disc30 = integrate( ccd, mid, radius30, null );
        System.out.println( "Airy radius in pixels: " + airyRadiusInPixels );
        // airyDisc serves only the pixel-area printout below.
        Integral airyDisc = integrate( ccd, mid, airyRadiusInPixels, null );
        Integral tenAsDisc = integrate( ccd, mid, (int) ( 10 / arcSecondsPerPixel ), null );
        Integral fullThirtyAsDisc = integrate( ccd, mid, (int) ( 30 / arcSecondsPerPixel ), null );
        System.out.println( "Square arcsecs per pixel: " + airyDisc.sqrArcsecPerPixel() );
        System.out.println( "Airy disc to surroundings energy ratio (contrast):" );
        // Power inside the small disc over power inside the larger centred disc. Both discs
        // include the same centre pixels and power is a square, so each ratio lies between 0 and
        // 1; a ratio of 0.8 means 80% of the power within 10 arc seconds falls inside 0.5 arc
        // seconds.
        double ratio10v0_5 =  disc0_5.sum / disc10.sum;
        double ratio10v1_0 =  disc1_0.sum / disc10.sum;
        double ratio10v1_5 =  disc1_5.sum / disc10.sum;
        double ratio10v2_0 =  disc2_0.sum / disc10.sum;
        double ratio20v0_5 =  disc0_5.sum / disc20.sum;
        double ratio20v1_0 =  disc1_0.sum / disc20.sum;
        double ratio20v1_5 =  disc1_5.sum / disc20.sum;
        double ratio20v2_0 =  disc2_0.sum / disc20.sum;
        double ratio30v0_5 =  disc0_5.sum / disc30.sum;
        double ratio30v1_0 =  disc1_0.sum / disc30.sum;
        double ratio30v1_5 =  disc1_5.sum / disc30.sum;
        double ratio30v2_0 =  disc2_0.sum / disc30.sum;
        // Power-weighted mean distance from the centre in pixels, converted to arc seconds.
        // Example: power 3 at 0 pixels and power 1 at 4 pixels gives 4/4 = 1 pixel, which is 0.5
        // arc seconds at 0.5 per pixel.
        double scatter10 = tenAsDisc.pixelXPowerTotal / tenAsDisc.sum * arcSecondsPerPixel;
        double scatter30 = fullThirtyAsDisc.pixelXPowerTotal / fullThirtyAsDisc.sum * arcSecondsPerPixel;
        double scatterAmplitude10 = tenAsDisc.pixelXAmplitudeTotal / tenAsDisc.amplitudeSum * arcSecondsPerPixel;
        double scatterAmplitude30 = fullThirtyAsDisc.pixelXAmplitudeTotal / fullThirtyAsDisc.amplitudeSum * arcSecondsPerPixel;
        System.out.println( "\t" + scopeName + " resolution: " + minimumRadius );
        System.out.println( "\t" + scopeName + " Scatter in 10 arc seconds: " + scatter10 );
        System.out.println( "\t" + scopeName + " Scatter in 30 arc seconds: " + scatter30 );
        System.out.println( "\t" + scopeName + " AmpScatter in 10 arc seconds: " + scatterAmplitude10 );
        System.out.println( "\t" + scopeName + " AmpScatter in 30 arc seconds: " + scatterAmplitude30 );
        // The value order must match the column names in the analysis header.
        analysis
            .append( scopeName ).append( ',' ).append( aperture ).append( ',' ).append( obstruction ).append( ',' ).append( vanes ).append( ',' );
        analysis
            .append( minimumRadius ).append( ',' ).append( scatter10 ).append( ',' ).append( scatter30 ).append( ',' )
            .append( scatterAmplitude10 ).append( ',' ).append( scatterAmplitude30 ).append( ',' )
            .append( ratio10v0_5 ).append( ',' ).append( ratio10v1_0 ).append( ',' ).append( ratio10v1_5 ).append( ',' ).append( ratio10v2_0 ).append( ',' )
            .append( ratio20v0_5 ).append( ',' ).append( ratio20v1_0 ).append( ',' ).append( ratio20v1_5 ).append( ',' ).append( ratio20v2_0 ).append( ',' )
            .append( ratio30v0_5 ).append( ',' ).append( ratio30v1_0 ).append( ',' ).append( ratio30v1_5 ).append( ',' ).append( ratio30v2_0 ).append( ',' )
            .append( '\r' ).append( '\n' );

        FileOutputStream fos = new FileOutputStream( new File( outputFolder, "analysis.csv" ) );
        fos.write( analysis.toString().getBytes() );
        fos.close();
    }

    /**
     * Sums over one disc of photosites: power (amplitude squared), amplitude, their
     * distance-weighted totals, and the count. exclude records each photosite included; Point does
     * not override equals or hashCode, so membership is by object identity.
     */
    public static class Integral
    {
        double     sum;
        double     pixels;
        double     average;
        double     max;
        double     power;
        double     pixelXPowerTotal;
        double     pixelXAmplitudeTotal;
        double     amplitudeSum;
        Set<Photosite> exclude = new HashSet<TelescopeSimulator.Photosite>();
        int pixelsWide;

        /**
         * Depends only on the pixel count: 120 pixels gives (60/120)² = 0.25.
         */
        double sqrArcsecPerPixel()
        {
            return ( 60D / pixelsWide ) * ( 60D / pixelsWide );
        }
    }

    // create a disc each time minus the previous disc
    private static Integral integrate( Photosite[][] ccd, int mid, double i, Integral minus )
    {
        // i is the disc radius in pixels, centred on the photosite at [mid][mid].
        double radiusSquared = i * i;
        Integral result = new Integral();
        result.pixelsWide = ccd.length;

        // A disc wider than the chip is cut at its edges.
        for ( int i_counter = Math.max( 0, mid - (int) i ); i_counter < Math.min( ccd.length, mid + i ); i_counter++ )
        {
            for ( int k_counter = Math.max( 0, mid - (int) i ); k_counter < Math.min( ccd.length, mid + i ); k_counter++ )
            {
                // Integer pixel offsets, so the centre photosite has distance 0 and its power adds
                // to the sums without adding to the weighted totals.
                double distanceSquared = ( i_counter - mid ) * ( i_counter - mid ) + ( k_counter - mid ) * ( k_counter - mid );

                if ( distanceSquared > radiusSquared )
                {
                    continue;
                }

                double distance = Math.sqrt( distanceSquared );
                
                // When a previous Integral is given, its photosites are skipped, leaving the ring
                // between the two radii.
                if ( minus != null && minus.exclude.contains( ccd[i_counter][k_counter] ) )
                {
                    continue;
                }
                result.pixels++;
                double power = ccd[i_counter][k_counter].amplitude() * ccd[i_counter][k_counter].amplitude();
                result.pixelXPowerTotal += power * distance;
                result.pixelXAmplitudeTotal += ccd[i_counter][k_counter].amplitude() * distance;
                result.sum += power;
                result.amplitudeSum += ccd[i_counter][k_counter].amplitude();
                result.max = result.max > power ? result.max : power; 
                result.exclude.add( ccd[i_counter][k_counter] );
            }
        }

        // With no photosite inside the disc, pixels is 0 and average becomes NaN.
        result.average = result.sum / result.pixels;
        result.power = result.sum * result.sqrArcsecPerPixel();

        return result;
    }

    /**
     * Writes one line per photosite in row-major order, with its four samples separated by '|'.
     * Positions that share a Photosite after reflection write the same values twice.
     */
    private static void writeCcdToFile( Photosite[][] ccd, StringBuilder sb )
    {
        for ( Photosite[] photosites : ccd )
        {
            for ( Photosite photosite : photosites )
            {
                boolean first = true;

                for ( double sample : photosite.samples )
                {
                    if ( first )
                    {
                        first = false;
                    }
                    else
                    {
                        sb.append( '|' );
                    }

                    sb.append( sample );
                }

                sb.append( '\n' );
            }
        }
    }

    /**
     * Walks outward along the line. While amplitudes do not rise, it records each distance; the
     * first rise freezes the radius. Example: amplitudes 10, 6, 2, 3 at 0, 0.005, 0.010 and 0.015
     * arc seconds give 0.010. Each distance and amplitude is also appended to sb.
     */
    private static double findResolution( Photosite[] resolutionFinder, StringBuilder sb )
    {
        // look for first uptick away from centre
        double distanceFromCenter = 0;
        double minimumRadius = 0;
        boolean foundUptick = false;
        // Starting from element 0 means the first comparison is with itself and can never count as
        // a rise.
        double previousAmplitude = resolutionFinder[0].amplitude();

        for ( Photosite photosite : resolutionFinder )
        {
            sb.append( String.format( "%.2f\t%s\n", distanceFromCenter, photosite.amplitude() ) );
            double currentAmplitude = photosite.amplitude();

            // The test is strictly greater, so equal neighbours keep the descent going.
            if ( currentAmplitude > previousAmplitude )
            {
                foundUptick = true;
            }

            if ( !foundUptick )
            {
                // only update if still reducing
                previousAmplitude = currentAmplitude;
                minimumRadius = distanceFromCenter;
            }

            distanceFromCenter += 0.005;
        }

        if ( !foundUptick )
        {
            throw new RuntimeException( "No uptick found in resolutionFinder, check the radius of resolutionFinder." );
        }
        return minimumRadius;
    }

    /**
     * Performs the same phase summation as ParallelScanner.call, but on the calling thread and for
     * every photosite of the line.
     */
    private static void scanResolutionFinder( Photosite[] resolutionFinder )
    {
        for ( Photosite p : resolutionFinder )
        {
            for ( int j = 0; j < wavefront.size(); j++ )
            {
                Point start = wavefront.get( j );
                Point incidence = optic.get( j );
                double fromPlane = start.distance( incidence );
                double distance = fromPlane + incidence.distance( p );
                // distance should be in wavelengths
                double phase = distance % WAVELENGTH_GREEN;
                int counter = 0;

                // t takes 0, 0.04, 0.08 and 0.12, four offsets that fill the four samples and
                // match the x positions amplitude() fits.
                for ( double t = 0; t < 0.15; t += 0.04 )
                {
                    // phaseSample is the fraction of a cycle after shifting by t cycles. Example:
                    // phase = λ/4 gives 0.25 and sin = 1 at t = 0, and 0.29 at t = 0.04.
                    double phaseSample = ( ( phase + WAVELENGTH_GREEN * t ) % WAVELENGTH_GREEN ) / WAVELENGTH_GREEN;
                    double amplitude = Math.sin( phaseSample * 2D * Math.PI );
                    p.samples[counter++] += amplitude;
                }

                p.calculated = true;
            }
        }
    }

    /**
     * Fills each photosite still uncalculated by linear interpolation, first along each row, then
     * along each column. Each gap uses the nearest calculated neighbour on either side, weighted
     * by the distance to the opposite neighbour.
     */
    private static void interpolate( Photosite[][] ccd )
    {
        int length = ccd.length;

        // interpolate the line
        for ( Photosite[] ps : ccd )
        {
            for ( int r = 0; r < ps.length; r++ )
            {
                Photosite p = ps[r];

                if ( p.calculated )
                {
                    continue;
                }

                // A side with no calculated photosite takes the other side's value.
                double left = Double.NaN;
                double right = Double.NaN;
                double rightWeight = 0;
                double leftWeight = 0;
                boolean hitACalculated = Boolean.FALSE;

                // The steps counted going left become the weight of the right value. Example: a
                // left value of 2 one step away and a right value of 6 three steps away give (2·3
                // + 6·1)/4 = 3, a quarter of the way from 2 to 6.
                for ( int lr = r - 1; lr >= 0; lr-- )
                {
                    rightWeight++;
                    if ( ps[lr].calculated )
                    {
                        left = ps[lr].amplitude();
                        hitACalculated = true;
                        break;
                    }
                }

                for ( int rr = r + 1; rr < length; rr++ )
                {
                    leftWeight++;
                    if ( ps[rr].calculated )
                    {
                        right = ps[rr].amplitude();
                        hitACalculated = true;
                        break;
                    }
                }

                // A row with no calculated photosite at all is left for the column pass.
                if ( !hitACalculated )
                {
                    continue;
                }

                left = Double.isNaN( left ) ? right : left;
                right = Double.isNaN( right ) ? left : right;
                // Marking it calculated lets later photosites in the same row use this
                // interpolated value as a source. With reflection, the photosite mirrored to this
                // one is the same object and is also marked.
                p.calculated = true;
                p.amplitudeSolution = ( left * leftWeight + right * rightWeight ) / ( leftWeight + rightWeight );
            }
        }

        // interpolate the columns
        for ( int i = 0; i < length; i++ )
        {
            for ( int k = 0; k < length; k++ )
            {
                // ccd[k][i] walks along the first index, across the rows the line pass handled.
                Photosite p = ccd[k][i];

                if ( p.calculated )
                {
                    continue;
                }

                double up = Double.NaN;
                double down = Double.NaN;
                double upWeight = 0;
                double downWeight = 0;

                for ( int ur = k - 1; ur >= 0; ur-- )
                {
                    downWeight++;
                    if ( ccd[ur][i].calculated )
                    {
                        up = ccd[ur][i].amplitude();
                        break;
                    }
                }

                for ( int dr = k + 1; dr < length; dr++ )
                {
                    upWeight++;
                    if ( ccd[dr][i].calculated )
                    {
                        down = ccd[dr][i].amplitude();
                        break;
                    }
                }

                // The column pass always marks a photosite calculated; a missing side takes the
                // other side's value, and with no neighbour at all the amplitude is 0.
                up = Double.isNaN( up ) ? ( Double.isNaN( down ) ? 0 : down ) : up;
                down = Double.isNaN( down ) ? up : down;
                p.calculated = true;
                p.amplitudeSolution = ( up * upWeight + down * downWeight ) / ( upWeight + downWeight );
            }
        }
    }

    /**
     * mid = length/2 sits on the axis; with length 100, row i is copied to row 100 - i, so row 99
     * goes to row 1 and row 50 maps to itself. Row 0 has no partner and keeps whatever the scan
     * and interpolation give it.
     */
    private static void reflection( Photosite[][] ccd, boolean reflect1, boolean reflect2 )
    {
        int mid = ccd.length / 2;

        if ( reflect1 )
        {
            for ( int i = mid; i < ccd.length; i++ )
            {
                int reflected = ccd.length - i;
                // copyOf makes a new row array but holds the same Photosite objects, so mirrored
                // rows share photosites in this and every later pass.
                ccd[reflected] = Arrays.copyOf( ccd[i], ccd.length );
            }
        }

        if ( reflect2 )
        {
            for ( int i = 0; i < ccd.length; i++ )
            {
                for ( int k = mid; k < ccd.length; k++ )
                {
                    int reflected = ccd.length - k;
                    // Columns are mirrored by sharing references too, so both positions point at
                    // one Photosite.
                    ccd[i][reflected] = ccd[i][k];
                }
            }
        }
    }

    /**
     * Plain key:value lines written at the top of diffraction.data.
     */
    private static String setupData( double focalLength, double aperture, double centralObstructionDiameterRatio, double vaneWidth,
        double chipWidthArcSeconds, int pixels, int subs )
    {
        return "focalLength:" + focalLength + "\naperture:" + aperture + "\ncentralObstructionDiameterRatio:"
            + centralObstructionDiameterRatio
            + "\nvaneWidth:" + vaneWidth + "\nchipWidthArcSeconds:" + chipWidthArcSeconds + "\npixels:" + pixels + "\nsubs:" + subs
            + "\n-----------------------------------------\n";
    }

    public static class Point
    {
        public final double x;
        public final double y;
        public final double z;
        /**
         * One-entry cache of the last argument and its distance, read and written inside the
         * synchronized method.
         */
        private Point distanceFromPoint = null;
        private double distanceFromDistance = 0;

        public Point( double x, double y, double z )
        {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Caches only the most recent argument. Because equals is not overridden, the cache hits
         * only when the same Point object is passed again, as happens for
         * start.distance(incidence) on later pixels. Synchronized, as the scanner threads share the
         * optic points.
         */
        public synchronized double distance( Point p )
        {
            if ( p.equals( distanceFromPoint ) )
            {
                return distanceFromDistance;
            }

            distanceFromPoint = p;
            distanceFromDistance = Math.sqrt( ( p.x - x ) * ( p.x - x ) + ( p.y - y ) * ( p.y - y ) + ( p.z - z ) * ( p.z - z ) );
            return distanceFromDistance;
        }
    }

    public static class Photosite extends Point
    {
        /**
         * Summed wave heights at the four phase offsets 0, 0.04, 0.08 and 0.12 cycles, added to by
         * every aperture sample and every pass.
         */
        public double[] samples = new double[4];
        /**
         * One fitter is shared by all photosites; its argument equals the 0.04 spacing of the
         * fitted x positions.
         */
        private static final CurveFitting fitting = new CurveFitting( 0.04 );
        public boolean calculated = false;
        /**
         * -1 marks no cached value; any value of 0 or more is returned as is, including values set
         * by interpolate.
         */
        private double amplitudeSolution =  -1;

        public Photosite( double x, double y, double z )
        {
            super( x, y, z );
        }

        /**
         * A negative fitted value is not reused, since only values of 0 or more are taken from the
         * cache, so it is fitted again on each call.
         */
        public double amplitude()
        {
            if ( amplitudeSolution >= 0 )
            {
                return amplitudeSolution;
            }
            else
            {
                CurveFitting.Point[] points =
                {
                    new CurveFitting.Point( 0, samples[0] ),
                    new CurveFitting.Point( 0.04, samples[1] ),
                    new CurveFitting.Point( 0.08, samples[2] ),
                    new CurveFitting.Point( 0.12, samples[3] ),
                };

                points = CurveFitting.get2samples( points );
                CurveFitting.Fit fit = fitting.fitCurve( points[0], points[1] );
                amplitudeSolution = fit.amplitudeSolution;
                return fit.amplitudeSolution;
            }
        }
    }

    /**
     * Adds the waves from all aperture samples into the photosites of its own rows. Points shared
     * between threads are reached only through the synchronized distance.
     */
    public static class ParallelScanner implements Callable<Object>
    {
        private final int step;
        private final int offset;
        private final int pixels;
        private final Photosite[][] ccd;
        private final boolean reflect1;
        private final boolean reflect2;

        public ParallelScanner( int step, int offset, int pixels, Photosite[][] ccd, boolean reflect1, boolean reflect2 )
        {
            this.step = step;
            this.offset = offset;
            this.pixels = pixels;
            this.ccd = ccd;
            this.reflect1 = reflect1;
            this.reflect2 = reflect2;
        }

        @Override
        public Object call() throws Exception
        {
            // Offset 2 with step 5 scans rows 2, 7, 12 and so on.
            for ( int i = offset; i < pixels; i += step )
            {
                int mid = (int)( pixels / 2D );
                if ( offset == 0 )
                {
                    // Only the offset-0 task prints, as a progress counter; the counter is never
                    // reset, so it keeps counting across passes.
                    System.out.print( "Row " + sampleCounter++ + "\r" );
                }

                // With reflect1, rows below the axis are skipped, since reflection copies them
                // from the upper half afterwards.
                if ( i < mid && reflect1 )
                {
                    continue;
                }

                for ( int k = 0; k < pixels; k++ )
                {
                    if ( k < mid && reflect2 )
                    {
                        continue;
                    }
                    // skip every other pixel in the outer region; interpolation fills them later
                    if ( fovealScanning( i, k, mid ) )
                    {
                        continue;
                    }

                    Photosite p = ccd[i][k];

                    for ( int j = 0; j < wavefront.size(); j++ )
                    {
                        Point start = wavefront.get( j );
                        Point incidence = optic.get( j );
                        double fromPlane = start.distance( incidence );
                        double distance = fromPlane + incidence.distance( p );
                        double phase = distance % WAVELENGTH_GREEN;
                        int counter = 0;

                        for ( double t = 0; t < 0.15; t += 0.04 )
                        {
                            double phaseSample = ( ( phase + WAVELENGTH_GREEN * t ) % WAVELENGTH_GREEN ) / WAVELENGTH_GREEN;
                            double amplitude = Math.sin( phaseSample * 2D * Math.PI );
                            p.samples[counter++] += amplitude;
                        }

                        // A photosite is marked calculated only if the wavefront list holds at
                        // least one point.
                        p.calculated = true;
                    }
                }
            }

            return null;
        }

        /**
         * Outside a central square of half-width mid/2, photosites at an even offset from mid in
         * either index are skipped. With mid = 50, offset 30 is skipped, offset 29 is scanned
         * unless the other index is skipped, and offsets up to 25 are always scanned.
         */
        private boolean fovealScanning( int i, int k, int mid )
        {
            int iDiff = Math.abs( i - mid );
            int kDiff = Math.abs( k - mid );

            if ( iDiff > mid / 2 && iDiff % 2 < 1 )
            {
                return true;
            }

            if ( kDiff > mid / 2 && kDiff % 2 < 1 )
            {
                return true;
            }

            return false;
        }
    }

    /**
     * Incremented by one task only, and shared over all passes and calls in the JVM.
     */
    private static int sampleCounter = 0;
}

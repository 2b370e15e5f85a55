/*
 * Stand-in for the modeler's image renderer: a white PNG of the width and height given in the properties
 * (e.g. 310px), with the model's title drawn on it.
 */
package se.pelrabex.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

public class PngExporter implements ModelImageExporter {

    @Override
    public String getMimeType() {
        return "image/png";
    }

    @Override
    public void write(MTCompleteModel model, MTLanguage language, OutputStream out, Properties properties) throws IOException {
        BufferedImage image = new BufferedImage(pixels(properties, "width"), pixels(properties, "height"), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.drawString(model.getTitle(), 10, 20);
        g.dispose();
        ImageIO.write(image, "png", out);
    }

    private static int pixels(Properties properties, String name) {
        return (int) Math.round(Double.parseDouble(properties.getProperty(name).replace("px", "")));
    }
}

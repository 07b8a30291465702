/*
 * Finds images as class-path resources and wraps them in ImageIcon or Image objects. addDirectory
 * registers a loader and a path prefix in two parallel vectors that share an index. loadIcon tries
 * ImageLoader's own resource lookup first, then each registered pair in registration order, and
 * takes the first hit. Missing images are logged and returned as null.
 */
package pritalia.io.image;

import pritalia.util.log.Log;

import java.awt.Image;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ImageLoader
{

	private static Vector loaders=null;
	private static Vector prefixes=null;

	public static final void addDirectory(Object loader,String prefix)
	{
		if (loaders==null) loaders=new Vector();
		if (prefixes==null) prefixes=new Vector();

		loaders.add(loader);

		// A "." prefix is stored as empty, so that names are looked up directly beside the
		// loader's class.
		if (prefix.equals(".")) prefix="";

		prefixes.add(prefix);

		Log.logStatus("Adding image-directory: "+loader+" "+prefix);
		Log.indent();
		Log.logLine("URL: "+resolveUrl(loader,prefix));
		Log.unindent();
	}

	private static final URL getClassResource(String path)
	{
		return ImageLoader.class.getResource(path);
	}

	/**
	 * The loader may be a class name, a Class, or any other object, whose class is then used; an
	 * unknown class name gives null. Names follow Class.getResource, so a name without a leading
	 * slash is relative to that class's package.
	 */
	private static final URL resolveUrl(Object loader, String name)
	{
		Class cl=null;

		if (loader instanceof String)
		{
			try
			{
				cl=Class.forName((String)loader);
			}
			catch(Exception e)
			{
				return null;
			}

		}
		else if (loader instanceof Class)
		{
			cl=(Class)loader;
		}
		else
		{
			cl=loader.getClass();
		}

		return cl.getResource(name);
	}

	public static final ImageIcon loadIcon(String name)
	{
		URL url=getClassResource(name);
		// Without any addDirectory call there are no directories to look in.
		if (url==null && loaders!=null)
		{
			for(int i=0;i<loaders.size();i++)
			{
				Object loader=loaders.elementAt(i);
				String prefix=(String)prefixes.elementAt(i);

				// Prefix and name are joined directly, so a prefix such as img/ needs its trailing
				// slash to give img/a.png.
				url=resolveUrl(loader,prefix+name);

				if (url!=null) break;
			}
		}

		if (url==null)
		{
			Log.logLine("ERROR: Couldn't find file: "+name);
			return null;
		}
		else
		{
			return createIcon(url);
		}
	}

    public static final Image loadImage(String name)
    {
    	ImageIcon icon=loadIcon(name);
        if (icon!=null)
        {
			return icon.getImage();
       	}
        else
        {
			return null;
        }
    }	

	public static final ImageIcon loadIconFrom(Object loader,String name)
	{
		URL url=resolveUrl(loader,name);
		if (url!=null)
		{
			return createIcon(url);
		}
		else
		{
			Log.logLine("ERROR: Couldn't find file: "+name);
			return null;
		}
	}

	public static final ImageIcon createIcon(URL url)
	{
		if (url==null) return null;
		else return new ImageIcon(url);
	}

    public static final Image loadImageFrom(Object loader,String name)
    {
		ImageIcon icon=loadIconFrom(loader,name);
		if (icon!=null) return icon.getImage();
		return null;
    }
}

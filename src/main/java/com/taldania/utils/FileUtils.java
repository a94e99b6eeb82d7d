package com.taldania.utils;

import java.io.File;
import java.io.IOException;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class FileUtils
{
    /**
     * Returns true only if the classpath resource exists at the time of the call.
     */
    public static boolean isOnClassPath( String path )
    {
        // TODO: Is this used, and if so, does this combined version actually work?
    	Resource testResource = null;
        
        //Test as classpath resource.
        testResource = new ClassPathResource( path );
        
        if ( testResource.exists() )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Despite the name, this returns true for any path that exists relative to the working
     * directory, not only absolute ones.
     */
    public static boolean isAbsolutePath( String path )
    {
        // TODO: Is this used, and if so, does this combined version actually work?
    	Resource testResource = null;
        
        //Test as absolute or relative resource
        testResource = new FileSystemResource( path );
        
        if ( testResource.exists() )
        {
            return true;
        }
        return false;
    }
    
    
    /**
     * Test to see if the file path configured is a classpath resource, if it is a classpath resource
     * then figure out the absolute path.<br>
     * <br>
     * Return the file path itself if resource cannot be resolved in any manner.
     * 
     * @param path file path
     * @return the absolute path, the path itself, or null if it cannot be resolved
     */
    public static String getAbsolutePath( String path )
    {
        // TODO: Is this used, and if so, does this combined version actually work?
        try
        {
            if ( path == null )
            {
                return null;
            }
            
            // Test to see if this is already an absolute path
            if (isAbsolutePath(path)) {
                // A path that already exists on the file system is returned unchanged, even when
                // it is relative.
                return path;
            }
            
            // Not absolute.....maybe it's a classpath resource?
            if (!isOnClassPath(path)) {
                // A path that is neither on disk nor on the classpath is returned as given, not
                // null.
                return path;
            }
            
            // It's definitely a classpath resource. Resolve it to an absolute path
           Resource resource = null;
            
            //Resolve as classpath resource.
            resource = new ClassPathResource( path );
            
            // Throws IOException when the resource is not a plain file, for example inside a jar;
            // this method then returns null.
            File file = resource.getFile();
            
            
            if ( file == null )
            {
                return null;
            }
            return file.getAbsolutePath();
        }
        catch ( IOException e )
        {
            return null;
        }
    }
    
    
}

package com.zalrevex.game2D.gameEngine2D;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Polygon kept as an ordered list of points. Consecutive points form edges, so a closed shape
 * repeats its first point at the end, as shapeFromBitmap does.
 */
public class Shape2D 
{
	// массив точек
	private ArrayList<Point> points;
	public Rect boundingRect;
	
	public void addPoint(int xC, int yC)
	{
		points.add(new Point(xC,yC));
		// The bounding rect is rebuilt on every add.
		boundingRect = getBoundingRect();
	}
	
	// проверяет, попадает ли такая точка в шейп и возвращает результат
	public boolean checkPoint(Point p)
	{
		if(points.size()==0)
		{
			return false;
		}
		
		// Quick reject by bounding box. Points on the box edges pass.
		if(!(p.x>= boundingRect.left && p.x<= boundingRect.right && p.y>= boundingRect.top && p.y<= boundingRect.bottom))
		{
			return false;
		}
		
		// 1. Взять точку вне шейпа (-120,-170)
		// 2. Найти пересечения отрезка (p_x,p_y - (-120,-170)) со всеми сторонами шейпа
		// 3. Если пересечений четное числи раз, точка снаружи шейпа. Иначе же, точка внутри.
		
		int intersectCount = 0;
		
		// Counts crossings of the segment from p to the fixed point (-120,-170). An odd count
		// means inside. This needs that point to lie outside the shape.
		for(int i=0;i<points.size()-1;i++)
		{
			if(intersectLines(p, new Point(-120,-170), points.get(i), points.get(i+1)))
			{
				intersectCount++;
			}
		}
		
		if(intersectCount%2==0)
		{
			// Наружу
			return false;
		}
		
		// Внутрь
		return true;
	}
	
	// функуция возвращает true если два отрезка пересекаются
	public static boolean intersectLines(Point sp1,Point ep1,Point sp2,Point ep2)
	{
		double x1 = sp1.x;
	    double y1 = sp1.y;
	    double x2 = ep1.x;
	    double y2 = ep1.y;
	    double x3 = sp2.x;
	    double y3 = sp2.y;
	    double x4 = ep2.x;
	    double y4 = ep2.y;
		
	    double dx12 = x2 - x1;
	    double dx34 = x4 - x3;
	    double dy12 = y2 - y1;
	    double dy34 = y4 - y3;
	    
	    double denominator = (dy12 * dx34 - dx12 * dy34);
	    
	    boolean result = false;
	    
	    if(denominator!=0)
	    {
	    	double t1 = ((x1 - x3) * dy34 + (y3 - y1) * dx34) / denominator;
	        
	    	if(!(Double.isInfinite(t1) || Double.isNaN(t1)))
			{
	    		double t2 = ((x3 - x1) * dy12 + (y1 - y3) * dx12) / (-denominator);

	    		if(!(Double.isInfinite(t2) || Double.isNaN(t2)))
	    		{
	    			if(0<=t2 && t2<=1 && 0<=t1 && t1<=1)
	    			{
	    				result = true;
	    			}
    			}
    		}
	    }
	    
	    return result;
	}
	
	// строит шейп по растровому изображению. Scale=1 - габариты изображения;
	// scale<1 - уменьшенный шейп; scale>1 - увеличенный.
	public void shapeFromBitmap(Bitmap b, double scale)
	{
		// Scales around the centre. For example, 100x50 at scale 2 gives corners (-50,-25) to
		// (150,75), and at 0.5 (25,12) to (75,37).
		if(scale!=1)
		{
			double cx = b.getWidth()/2.0;
			double cy = b.getHeight()/2.0;
			
			points.add(new Point((int)(cx-scale*b.getWidth()/2.0),(int)(cy-scale*b.getHeight()/2.0)));
			points.add(new Point((int)(cx+scale*b.getWidth()/2.0),(int)(cy-scale*b.getHeight()/2.0)));
			points.add(new Point((int)(cx+scale*b.getWidth()/2.0),(int)(cy+scale*b.getHeight()/2.0)));
			points.add(new Point((int)(cx-scale*b.getWidth()/2.0),(int)(cy+scale*b.getHeight()/2.0)));
			points.add(new Point((int)(cx-scale*b.getWidth()/2.0),(int)(cy-scale*b.getHeight()/2.0)));	
		}
		else
		{
			// Scale 1 gives the full bitmap: corners at (1-scale)*size = 0 and scale*size.
			points.add(new Point((int)((1-scale)*b.getWidth()),(int)((1-scale)*b.getHeight())));
			points.add(new Point((int)(scale*b.getWidth()),(int)((1-scale)*b.getHeight())));
			points.add(new Point((int)(scale*b.getWidth()),(int)(scale*b.getHeight())));
			points.add(new Point((int)((1-scale)*b.getWidth()),(int)(scale*b.getHeight())));
			points.add(new Point((int)((1-scale)*b.getWidth()),(int)((1-scale)*b.getHeight())));
		}
		boundingRect = getBoundingRect();
	}
	
	// конструктор
	public Shape2D()
	{
		points = new ArrayList<Point>();
		boundingRect = new Rect();
	}
	
	// возвращает ограничивающий прямоугольник
	public Rect getBoundingRect()
	{
		// With no points the result is inverted: left = MAX_VALUE and right = MIN_VALUE.
		Rect res = new Rect();
		res.left = Integer.MAX_VALUE;
		res.right = Integer.MIN_VALUE;
		res.top = Integer.MAX_VALUE;
		res.bottom = Integer.MIN_VALUE;
		
		for(int i=0;i<points.size();i++)
		{
			int xC = points.get(i).x;
			int yC = points.get(i).y;
			if(xC>res.right)
			{
				res.right = xC;
			}
			if(xC<res.left)
			{
				res.left = xC;
			}
			if(yC<res.top)
			{
				res.top = yC;
			}
			if(yC>res.bottom)
			{
				res.bottom = yC;
			}			
		}
		
		return res;
	}
	
	// возвращает точку по индексу
	public Point getPoint(int i)
	{
		return points.get(i);
	}
	
	// возвращает количество точек
	public int getPointCount()
	{
		return points.size();
	}
}

package app.statechanger.main;

/**
 * Dynamic time warping between two float sequences, using the squared difference as the point
 * cost.
 */
public final class DtwCalculator
{
  
   public static class DtwResult
   {
      
      /**
       * The matching path btw the two sequences.
       * <p>
       * Element index 0 of path is a matching btw x and y = xi[path[0][0]] and
       * yi[path[0][1]]
       */
      private final int[][] path;
      /**
       * The cost value btw the two matched sequences.
       */
      private final double cost;
      
      
      /**
       * Initializes a new instance of the {@link DtwResult} class.
       *
       * @param path
       *            the matching path btw the two sequences
       * @param cost
       *            the cost value btw the two matched sequences.
       */
      public DtwResult(int[][] path, double cost) {
         this.path = path;
         this.cost = cost;
      }
      
      
      /**
       * Return the cost value btw the two matched sequences.
       *
       * @return the cost value btw the two matched sequences.
       */
      public final double getCost() {
         return cost;
      }
      
      
   }
   
   
   /**
    * Copies the first pathSize rows in reverse, so the path runs from [0,0] to the last cell.
    */
   private int[][] reversePath(int[][] path, int pathSize) {
      int[][] result = new int[pathSize][2];
      for (int i = 0; i < pathSize; i++) {
         for (int d = 0; d < 2; d++) {
            result[i][d] = path[pathSize - i - 1][d];
         }
      }
      return result;
   }
   
   
   /**
    * Returns an empty path and a NaN cost when either input is empty.
    */
   public DtwResult computeAlignment(final float[] p1, final float[] p2)
   {

      int xn = p1.length;
      int yn = p2.length;
      if ((xn == 0) || (yn == 0))
      {
        return new DtwResult(new int[0][0], Double.NaN);
      }
      
      
      // A warping path has at most xn + yn - 1 points, so xn + yn rows always suffice.
      int[][] mpath = new int[xn + yn][2];
      double[][] distance = new double[xn][yn];
      double[][] DTWscore = new double[xn][yn];
      
      double[] minimum = new double[3];
      int minimumIndex = 0;
      
      int i, j;
      // Squared distance between each pair of points of the two sequences
      for (i = 0; i < xn; i++)
      {
         float xi = p1[i];
         for (j = 0; j < yn; j++)
         {
            float xj = p2[j];
            distance[i][j] = squaredDistance(xi, xj);
         }
      }
      
      // Calculate the minimum distance to reach each matrix point coming from
      // the start of the matrix
      DTWscore[0][0] = distance[0][0];
      // The first column and the first row can only be reached along the edge, so they hold
      // running sums.
      for (i = 1; i < xn; i++)
      {
         DTWscore[i][0] = distance[i][0] + DTWscore[i - 1][0];
      }
      for (j = 1; j < yn; j++)
      {
         DTWscore[0][j] = distance[0][j] + DTWscore[0][j - 1];
      }
      
      for (i = 1; i < xn; i++)
      {
         for (j = 1; j < yn; j++)
         {
            // Each cell adds its own distance to the cheapest of the up, diagonal and left
            // predecessors.
            DTWscore[i][j] = Math.min(Math.min(DTWscore[i - 1][j],
              DTWscore[i - 1][j - 1]),
              DTWscore[i][j - 1])
              + distance[i][j];
         }
      }
      
      
      // Matching to the best path
      int pathSize = 1;
      // Backtracks from the last cell to [0,0] along the cheapest predecessor. On row 0 or column
      // 0 the only move is along that edge.
      mpath[0][0] = xn - 1;
      mpath[0][1] = yn - 1;
      i = mpath[0][0];
      j = mpath[0][1];
      // [xn-1][yn-1] is the last point of the DTW distanced Matrix
      
      while ((i + j) != 0)
      {
         if (i == 0)
         {
            j -= 1;
         } else if (j == 0)
         {
            i -= 1;
         } else
         {
            minimum[0] = DTWscore[i - 1][j];
            minimum[1] = DTWscore[i][j - 1];
            minimum[2] = DTWscore[i - 1][j - 1];
            // indexOfMin keeps the first minimum, so ties prefer up, then left, then diagonal.
            minimumIndex = indexOfMin(minimum);
            final boolean up = (minimumIndex == 0);
            final boolean left = (minimumIndex == 1);
            final boolean diagonal = (minimumIndex == 2);
            i = ((up || diagonal) ? (i - 1) : i);
            j = ((left || diagonal) ? (j - 1) : j);
         }
         pathSize = pathSize + 1;
         mpath[pathSize - 1][0] = i;
         mpath[pathSize - 1][1] = j;
      }
      
      final int[][] warpPath = reversePath(mpath, pathSize);
      // The total cost is divided by the path length. For example, a total of 6.0 over a 3-point
      // path gives 2.0.
      final double normalizedDistance = DTWscore[xn - 1][yn - 1] / pathSize;
      return new DtwResult(warpPath, normalizedDistance);
   }
   
   protected double squaredDistance(double pi, double pj) {
      double dx = pi - pj;
      return dx * dx;
   }

   /**
    * Returns the index of the first smallest value. The array must not be empty.
    */
   protected final int indexOfMin(double[] values) {
      double mi = values[0];
      int index = 0;
      for (int i = 1; i < values.length; i++) {
         boolean lower = values[i] < mi;
         mi = (lower ? values[i] : mi);
         index = (lower ? i : index);
      }
      return index;
   }

}
